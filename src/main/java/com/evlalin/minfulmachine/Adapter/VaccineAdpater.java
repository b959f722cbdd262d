/*
 * Presents the camp's vaccines for selection and hands the choice to the booking form. Ticking a
 * row writes the new state straight into that Vaccine object. A tap on the activity's tv_select
 * view sends the vaccine list, the camp list and the camp id to BookingFormActivity and finishes
 * the selecting activity. The form therefore learns the choice only from the flags carried inside
 * the sent vaccines.
 */
package com.evlalin.minfulmachine.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.BookingFormActivity;
import com.evlalin.minfulmachine.Activities.SelectVaccineActivity;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.Model.Vaccine;
import com.evlalin.minfulmachine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows vaccines as checkboxes. The selection is kept in each Vaccine's checked flag.
 */
public class VaccineAdpater extends RecyclerView.Adapter<VaccineAdpater.MyViewHolder> {

    private List<Vaccine> vaccineList;
    private List<CampDetail> campDetailList;
    private Context context;
    /**
     * Belongs to the activity, not to a row; every bind re-sets its listener to the same action,
     * so the last one set handles the tap.
     */
    private TextView tv_select;
    /**
     * Passed through unchanged to BookingFormActivity as the "camp_id" extra.
     */
    private String camp_id;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkbox;

        public MyViewHolder(View view) {
            super(view);
            checkbox = view.findViewById(R.id.checkbox);
        }
    }

    /**
     * The parameter type is SelectVaccineActivity, so context is always an Activity and the cast
     * before finish() below holds.
     */
    public VaccineAdpater(SelectVaccineActivity context, List<Vaccine> vaccineList, TextView tv_select,
                          List<CampDetail> campDetailList, String camp_id) {
        this.vaccineList = vaccineList;
        this.camp_id = camp_id;
        this.context = context;
        this.tv_select = tv_select;
        this.campDetailList = campDetailList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vaccine_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Vaccine vaccine=vaccineList.get(position);
        // Label is name, strength and price, e.g. name X, strength 10ml, price 200 gives "X 10ml
        // ( Rs - 200)" with two spaces before the parenthesis.
        holder.checkbox.setText(vaccine.getProductName()+" "+vaccine.getStrength()+"  ( Rs - "+vaccine.getPrice()+")");
        // A recycled holder shows this vaccine's tick, not the one it was last bound to.
        holder.checkbox.setChecked(Boolean.TRUE.equals(vaccine.getIsChecked()));
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener runs after the checkbox toggles, so isChecked already holds
                // the new state, which is copied into the vaccine.
                if(holder.checkbox.isChecked()){
                    vaccineList.get(position).setIsChecked(true);
                }else {
                    vaccineList.get(position).setIsChecked(false);
                }
            }
        });

        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookingFormActivity.class);
                // The whole list is sent, ticked or not; the receiver must filter by each
                // vaccine's checked flag. The cast requires an ArrayList of Parcelable items.
                intent.putParcelableArrayListExtra("vaccine", (ArrayList<? extends Parcelable>) vaccineList);
                intent.putParcelableArrayListExtra("camp_detail", (ArrayList<? extends Parcelable>) campDetailList);
                intent.putExtra("camp_id",camp_id);
                // finish() after starting the form removes the selection screen from the back
                // stack, so going back from the form skips it.
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return vaccineList.size();
    }
}
