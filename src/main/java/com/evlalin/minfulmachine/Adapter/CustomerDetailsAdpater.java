/*
 * Shows booking-history rows with customer name, date and amount, and opens BookingHistoryDetails
 * for the tapped row. Each bind takes the CustomerHistoryDatum at that position to fill the row.
 * The same record is used in the click handler, which copies its customer, camp and payment fields
 * into intent extras for the detail screen.
 */
package com.evlalin.minfulmachine.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.BookingHistoryDetails;
import com.evlalin.minfulmachine.Model.CustomerHistoryDatum;
import com.evlalin.minfulmachine.R;

import java.util.List;

public class CustomerDetailsAdpater extends RecyclerView.Adapter<CustomerDetailsAdpater.MyViewHolder> {

    private List<CustomerHistoryDatum> customerList;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView customer_name, address, camp_date, amount;

        public MyViewHolder(View view) {
            super(view);
            customer_name = view.findViewById(R.id.customer_name);
            address = view.findViewById(R.id.address);
            camp_date = view.findViewById(R.id.camp_date);
            amount = view.findViewById(R.id.amount);


        }
    }

    public CustomerDetailsAdpater(Context context, List<CustomerHistoryDatum> customerList) {
        this.context = context;
        this.customerList = customerList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_customer_details, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // Held in a final local so the click listener reads the same record that filled this row.
        final CustomerHistoryDatum customer=customerList.get(position);
        // Only the displayed name is upper-cased; the "username" extra below keeps the original
        // casing.
        holder.customer_name.setText(customer.getCustomerName().toUpperCase());
        String date=customer.getCreatedDate();
        // The text after the first "T" is dropped, so "dateTtime" shows "date". Without a "T" the
        // whole string stays.
        String parts[]=date.split("T");
        date=parts[0];
        holder.camp_date.setText(date);
        // The R.string.rs text, a space, then the amount, e.g. an amount of 500 shows as that text
        // followed by " 500".
        holder.amount.setText(context.getResources().getString(R.string.rs)+" "+customer.getAmount());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, BookingHistoryDetails.class);
                intent.putExtra("username",customer.getCustomerName());
                intent.putExtra("user_mobile",customer.getCustomerMobile());
                intent.putExtra("user_address",customer.getCustomerAddress());
                intent.putExtra("amount",customer.getAmount());
                intent.putExtra("camp_name",customer.getCamp().getCampName());
                // The collected amount goes as a String built with toString, so the receiving
                // screen must read "token_amount" as a string extra.
                intent.putExtra("token_amount",customer.getCollectedAmount().toString());

                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }
}
