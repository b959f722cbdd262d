package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The camp embedded in a booking.
 */
public class Campinfo {

    @SerializedName("camp_name")
    private String campName;

    public String getCampName() {
        return campName;
    }
}
