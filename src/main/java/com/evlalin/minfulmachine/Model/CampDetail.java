/*
 * Holds one camp decoded by Gson from the camps reply or the create-camp reply, and flattens it
 * into a Parcel so it can travel in an Intent. The Parcel constructor and writeToParcel must
 * handle the six strings in the same order, because a Parcel stores values by position only.
 */
package com.evlalin.minfulmachine.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A camp as the server lists it. Parcelable so the camp list travels between the booking screens.
 */
public class CampDetail implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("camp_id")
    private String campId;
    @SerializedName("camp_name")
    private String campName;
    @SerializedName("camp_date")
    private String campDate;
    @SerializedName("camp_venue")
    private String campVenue;
    @SerializedName("image")
    private String image;

    /**
     * No-arg constructor for Gson, which fills the fields by their serialized names.
     */
    public CampDetail() {
    }

    /**
     * Reads in write order: if the writes of campName and campDate were swapped, a restored camp
     * would show its date as its name.
     */
    protected CampDetail(Parcel in) {
        id = in.readString();
        campId = in.readString();
        campName = in.readString();
        campDate = in.readString();
        campVenue = in.readString();
        image = in.readString();
    }

    public static final Creator<CampDetail> CREATOR = new Creator<CampDetail>() {
        @Override
        public CampDetail createFromParcel(Parcel in) {
            return new CampDetail(in);
        }

        @Override
        public CampDetail[] newArray(int size) {
            return new CampDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(campId);
        dest.writeString(campName);
        dest.writeString(campDate);
        dest.writeString(campVenue);
        dest.writeString(image);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getCampId() {
        return campId;
    }

    public String getCampName() {
        return campName;
    }

    public String getCampDate() {
        return campDate;
    }

    public String getCampVenue() {
        return campVenue;
    }

    public String getImage() {
        return image;
    }
}
