package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

public class UserDataInfo {

    @SerializedName("id")
    private String id;
    @SerializedName("fullname")
    private String fullname;
    @SerializedName("isActive")
    private Boolean active;

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public Boolean getActive() {
        return active;
    }
}
