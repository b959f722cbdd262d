/*
 * Gson target for the "user" object in the users/me reply, from which the fragments fill their
 * labels and read the wallet.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    private String id;
    @SerializedName("email")
    private String email;
    @SerializedName("fullname")
    private String fullname;
    /**
     * A whole number; when the key is missing it is null, and string concatenation prints it as
     * null.
     */
    @SerializedName("wallet")
    private Integer wallet;
    @SerializedName("mobile_number")
    private String mobileNumber;
    @SerializedName("address")
    private String address;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFullname() {
        return fullname;
    }

    public Integer getWallet() {
        return wallet;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }
}
