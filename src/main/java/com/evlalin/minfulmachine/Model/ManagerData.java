/*
 * A Gson-decoded id and full name; requests and user lists reuse it as a nested field or as a base
 * class.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

public class ManagerData {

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
