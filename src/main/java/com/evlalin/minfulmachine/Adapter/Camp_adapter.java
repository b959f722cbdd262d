/*
 * Turns a list of camps into rows showing name, date, venue and a picture, and opens the booking
 * form when a row is tapped. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * fills it from the camp at that position and attaches the click handler. A tap first saves the
 * camp's id and name in AppPreferences, then starts BookingFormActivity with the whole camp list
 * and the chosen id as extras.
 */
package com.evlalin.minfulmachine.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlalin.minfulmachine.Activities.BookingFormActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.GlobalEnum;

import java.util.ArrayList;
import java.util.List;

public class Camp_adapter extends RecyclerView.Adapter<Camp_adapter.MyViewHolder> {

    /**
     * Kept as given: getItemCount and every bind read it directly, and a tap sends it whole to the
     * booking form.
     */
    private List<CampDetail> campDetailList;
    private AppPreferences appPreferences;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView camp_name, camp_date, camp_venue;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            camp_name = view.findViewById(R.id.camp_name);
            camp_date = view.findViewById(R.id.camp_date);
            imageView = view.findViewById(R.id.imageView);
            camp_venue = view.findViewById(R.id.camp_venue);

        }
    }

    public Camp_adapter(Context context, List<CampDetail> campDetailList) {
        this.context = context;
        this.campDetailList = campDetailList;
    }

    @Override
    public Camp_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_camp_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A new AppPreferences is built on every bind and stored in the field, and the click
        // handler below reads that field when the row is tapped.
        appPreferences = new AppPreferences(context);

        holder.camp_name.setText(campDetailList.get(position).getCampName());
        // Only the text before the first "T" is shown, so a value shaped "dateTtime" shows "date".
        // A value with no "T" splits into one element and is shown whole.
        String campdate[] = campDetailList.get(position).getCampDate().split("T");
        String date = campdate[0];
        holder.camp_date.setText(date);
        holder.camp_venue.setText(campDetailList.get(position).getCampVenue());
        // matches("") is true only for an empty string, which shows the bundled noimage drawable.
        // Any other name is appended to the GlobalEnum.AMAZON_URL prefix to form the address Glide
        // loads.
        if (campDetailList.get(position).getImage().matches("")) {
            Glide.with(context)
                    .load(R.drawable.noimage)
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(GlobalEnum.AMAZON_URL + campDetailList.get(position).getImage())
                    .into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen camp goes into preferences before the activity starts, so it is
                // already stored when the booking form opens.
                appPreferences.setCampID(campDetailList.get(position).getCampId());
                appPreferences.setCampName(campDetailList.get(position).getCampName());

                Intent intent = new Intent(context, BookingFormActivity.class);
                // The cast requires the caller to have passed an ArrayList whose elements are
                // Parcelable.
                intent.putParcelableArrayListExtra("camp_detail", (ArrayList<? extends Parcelable>) campDetailList);
                intent.putExtra("camp_id", campDetailList.get(position).getCampId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return campDetailList.size();
    }
}
