package com.evlalin.minfulmachine.Model.RequestMoney;

import com.google.gson.annotations.SerializedName;

public class RequestedBy {

    @SerializedName("fullname")
    private String fullname;

    public String getFullname() {
        return fullname;
    }
}
