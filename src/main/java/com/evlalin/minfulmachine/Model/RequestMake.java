package com.evlalin.minfulmachine.Model;

import com.evlalin.minfulmachine.Model.RequestMoney.Datum;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a money request: the server's message and the stored request.
 */
public class RequestMake {

    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Datum data;

    public String getMessage() {
        return message;
    }

    public Datum getData() {
        return data;
    }
}
