/*
 * Wraps the managers-by-role reply, whose "data" key holds the ManagerData list; the list is null
 * when the key is absent.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ManagerRole {

    @SerializedName("data")
    private List<ManagerData> data;

    public List<ManagerData> getData() {
        return data;
    }
}
