/*
 * Read-only Gson target for one entry of the camps/{campId}/customers array; each field is filled
 * only from the JSON key in its annotation.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A booking as the server lists it for one camp.
 */
public class CustomerHistoryDatum {

    @SerializedName("customer_name")
    private String customerName;
    @SerializedName("customer_address")
    private String customerAddress;
    @SerializedName("customer_mobile")
    private String customerMobile;
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("amount")
    private String amount;
    /**
     * Boxed, so an entry without the key gives null, unlike the int field in CreateCustomer.
     */
    @SerializedName("collected_amount")
    private Integer collectedAmount;
    /**
     * The nested camp object is decoded into Campinfo, which keeps only the camp name and drops
     * its other keys.
     */
    @SerializedName("camp")
    private Campinfo camp;

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getAmount() {
        return amount;
    }

    public Integer getCollectedAmount() {
        return collectedAmount;
    }

    public Campinfo getCamp() {
        return camp;
    }
}
