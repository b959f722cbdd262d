package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A user in the users list: id and full name, with the approval flag.
 */
public class UserDataInfo extends ManagerData {

    @SerializedName("isActive")
    private Boolean active;

    public Boolean getActive() {
        return active;
    }
}
