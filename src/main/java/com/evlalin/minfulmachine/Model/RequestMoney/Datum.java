/*
 * Gson target for one element of the requests array, with the requester nested as a ManagerData.
 */
package com.evlalin.minfulmachine.Model.RequestMoney;

import com.evlalin.minfulmachine.Model.ManagerData;
import com.google.gson.annotations.SerializedName;

/**
 * A money request made to the signed-in user.
 */
public class Datum {

    @SerializedName("id")
    private String id;
    @SerializedName("amount")
    private Integer amount;
    @SerializedName("requestedBy")
    private ManagerData requestedBy;
    /**
     * Both flags are boxed and come straight from the JSON, so either one is null when its key is
     * missing, and unboxing it in a condition then throws.
     */
    @SerializedName("isAccepted")
    private Boolean isAccepted;
    @SerializedName("isRejected")
    private Boolean isRejected;

    public String getId() {
        return id;
    }

    public Integer getAmount() {
        return amount;
    }

    public ManagerData getRequestedBy() {
        return requestedBy;
    }

    public Boolean getIsAccepted() {
        return isAccepted;
    }

    public Boolean getIsRejected() {
        return isRejected;
    }
}
