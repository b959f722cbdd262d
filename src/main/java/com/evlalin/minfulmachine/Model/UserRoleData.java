/*
 * One role from the roles reply, decoded by Gson into an id and a display name.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

public class UserRoleData {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
