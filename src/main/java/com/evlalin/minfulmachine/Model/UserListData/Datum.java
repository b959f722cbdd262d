package com.evlalin.minfulmachine.Model.UserListData;

import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("id")
    private String id;
    @SerializedName("fullname")
    private String fullname;

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }
}
