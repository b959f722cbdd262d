/*
 * getError returns null when the decoded body has no "error" key.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's {"error": ...} reply body.
 */
public class MyError {

    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
