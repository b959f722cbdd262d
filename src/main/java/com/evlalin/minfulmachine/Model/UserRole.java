/*
 * Wraps the roles reply; its "data" key holds the UserRoleData list.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRole {

    @SerializedName("data")
    private List<UserRoleData> data;

    public List<UserRoleData> getData() {
        return data;
    }
}
