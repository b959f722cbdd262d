/*
 * Wraps the users reply; the "data" key holds the id-and-name entries used for the money spinners.
 */
package com.evlalin.minfulmachine.Model.UserListData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserList {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
