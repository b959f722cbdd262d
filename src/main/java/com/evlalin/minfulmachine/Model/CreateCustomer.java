/*
 * Collects a booking through setters and is serialized by Gson as the saveCustomer body. The
 * converter uses default Gson, which leaves out null fields, so unset strings and product are not
 * sent. The int collected_amount is always sent, as 0 when it was never set.
 */
package com.evlalin.minfulmachine.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The booking that BookingFormActivity sends to the server.
 */
public class CreateCustomer {

    @SerializedName("collected_amount")
    private int collectedAmount;
    /**
     * amount is text while collected_amount is a number, so in the JSON they arrive as "500" and
     * 500.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("camp")
    private String camp;
    @SerializedName("customer_name")
    private String customerName;
    @SerializedName("customer_address")
    private String customerAddress;
    @SerializedName("customer_mobile")
    private String customerMobile;
    @SerializedName("notes")
    private String notes;
    /**
     * Sent as a JSON array of strings, for example ["v1","v2"]; an empty list sends [].
     */
    @SerializedName("product")
    private List<String> product;

    public void setCollectedAmount(int collectedAmount) {
        this.collectedAmount = collectedAmount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCamp(String camp) {
        this.camp = camp;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setProduct(List<String> product) {
        this.product = product;
    }
}
