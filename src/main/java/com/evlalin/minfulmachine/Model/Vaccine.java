/*
 * Gson decodes each vaccine from the vaccines array, then the phone marks ticks with setIsChecked.
 * The Parcel methods carry all five fields, the tick included, between screens. The Parcel
 * constructor must read in the same order that writeToParcel writes.
 */
package com.evlalin.minfulmachine.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A vaccine from the server. isChecked is set on the phone when it is ticked, and travels with
 * the list back to the booking form.
 */
public class Vaccine implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("strength")
    private String strength;
    @SerializedName("price")
    private String price;
    /**
     * Has no annotation, so Gson would map an "isChecked" key if one were present. Otherwise it
     * stays null until set, so an unticked vaccine may hold null rather than false.
     */
    private Boolean isChecked;

    protected Vaccine(Parcel in) {
        id = in.readString();
        productName = in.readString();
        strength = in.readString();
        price = in.readString();
        // readValue pairs with writeValue, which writes a type tag first, so a null tick survives
        // the trip where a written boolean could not hold it.
        isChecked = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<Vaccine> CREATOR = new Creator<Vaccine>() {
        @Override
        public Vaccine createFromParcel(Parcel in) {
            return new Vaccine(in);
        }

        @Override
        public Vaccine[] newArray(int size) {
            return new Vaccine[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(productName);
        dest.writeString(strength);
        dest.writeString(price);
        dest.writeValue(isChecked);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getStrength() {
        return strength;
    }

    public String getPrice() {
        return price;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }
}
