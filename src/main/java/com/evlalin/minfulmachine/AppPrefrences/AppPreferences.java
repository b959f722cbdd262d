/*
 * Keeps the user's session and app values in one private SharedPreferences file named by
 * PreferenceID, each value stored under the name of a SharedPrefrencesKey constant. String getters
 * return "" and Boolean getters return false when nothing has been saved. Reads go through each
 * instance's own mPreferences, while writes go through the static mEditor, which every constructor
 * call replaces. Callers may share one instance through getInstance or construct their own, and
 * every instance opens the same named file.
 */
package com.evlalin.minfulmachine.AppPrefrences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Holds the single instance that getInstance creates on first use; it is public and can be
     * reassigned from outside.
     */
    public static AppPreferences mAppPreference;


    private SharedPreferences mPreferences;

    /**
     * Static, so setters on any instance write through the editor of whichever instance was
     * constructed last; all of these editors target the same named file.
     */
    private static SharedPreferences.Editor mEditor;

    /**
     * Each constant's name is the stored key, so renaming a constant means values saved under the
     * old name are no longer read.
     */
    enum SharedPrefrencesKey {
        UserId,
        Usertoken,
        UserType,
        PhoneNo,
        NewUser,
        UserName,
        UserEmail,
        User_mobile_no,
        DoctorOnline,
        FirebaseToken,
        Latitude,
        Longitude,
        CampName,
        CampID,
        WalletBalance,
        ReceiverId,
        MoneyRequestID,
    }




    /**
     * The setters here use apply, which updates the in-memory values at once and writes to disk in
     * the background, so a getter called right afterwards already sees the new value.
     */
    public void setUserId(String value) {
        mEditor.putString(SharedPrefrencesKey.UserId.toString(), value).apply();
    }

    public String getUserId() {
        return mPreferences.getString(SharedPrefrencesKey.UserId.toString(), "");
    }

    public void setMoneyRequestID(String value) {
        mEditor.putString(SharedPrefrencesKey.MoneyRequestID.toString(), value).apply();
    }

    public String getMoneyRequestID() {
        return mPreferences.getString(SharedPrefrencesKey.MoneyRequestID.toString(), "");
    }
    public void setUsertoken(String value) {
        mEditor.putString(SharedPrefrencesKey.Usertoken.toString(), value).apply();
    }

    public String getUsertoken() {
        return mPreferences.getString(SharedPrefrencesKey.Usertoken.toString(), "");
    }

    public void setUserType(String value) {
        mEditor.putString(SharedPrefrencesKey.UserType.toString(), value).apply();
    }

    public String getUserType() {
        return mPreferences.getString(SharedPrefrencesKey.UserType.toString(), "");
    }

    public void setPhoneNo(String value) {
        mEditor.putString(SharedPrefrencesKey.PhoneNo.toString(), value).apply();
    }

    public String getPhoneNo() {
        return mPreferences.getString(SharedPrefrencesKey.PhoneNo.toString(), "");
    }

    public void setNewUser(Boolean value) {
        // String.valueOf on an enum constant yields the same text as toString, so this key is
        // "NewUser", the same as the other setters would produce.
        mEditor.putBoolean(String.valueOf(SharedPrefrencesKey.NewUser), value).apply();
    }

    public Boolean getNewUser() {
        return mPreferences.getBoolean(String.valueOf(SharedPrefrencesKey.NewUser), false);
    }

    public void setUserName(String value) {
        mEditor.putString(SharedPrefrencesKey.UserName.toString(), value).apply();
    }

    public String getUserName() {
        return mPreferences.getString(SharedPrefrencesKey.UserName.toString(), "");
    }

    public void setUserEmail(String value) {
        mEditor.putString(SharedPrefrencesKey.UserEmail.toString(), value).apply();
    }

    public String getUserEmail() {
        return mPreferences.getString(SharedPrefrencesKey.UserEmail.toString(), "");
    }


    public void setUser_mobile_no(String value) {
        // Unlike the other setters this uses commit, which writes to disk synchronously; its
        // boolean result is ignored.
        mEditor.putString(SharedPrefrencesKey.User_mobile_no.toString(), value).commit();
    }

    public String getUser_mobile_no() {
        return mPreferences.getString(SharedPrefrencesKey.User_mobile_no.toString(), "");
    }

    public void setOnlineStatus(Boolean value) {
        // Writes the DoctorOnline key that getDoctorOnlineStatus reads, which returns false until
        // a value is set.
        mEditor.putBoolean(SharedPrefrencesKey.DoctorOnline.toString(), value).apply();
    }

    public Boolean getDoctorOnlineStatus() {
        return mPreferences.getBoolean(SharedPrefrencesKey.DoctorOnline.toString(), false);
    }

    public void setFirebaseToken(String value) {
        mEditor.putString(SharedPrefrencesKey.FirebaseToken.toString(), value).apply();
    }

    public String getFirebaseToken() {
        return mPreferences.getString(SharedPrefrencesKey.FirebaseToken.toString(), "");
    }

    public void saveLocationLatitude(Double latitude) {
        // The coordinate is saved as text, for example 12.5 becomes "12.5" and a null Double
        // becomes "null", so readers must parse the returned string themselves.
        mEditor.putString(SharedPrefrencesKey.Latitude.toString(), String.valueOf(latitude)).apply();
    }

    public String getLocationLatitude() {
        return mPreferences.getString(SharedPrefrencesKey.Latitude.toString(), "");
    }

    public void saveLocationLongitude(Double longitude) {
        mEditor.putString(SharedPrefrencesKey.Longitude.toString(), String.valueOf(longitude)).apply();
    }

    public String getLocationLongitude() {
        return mPreferences.getString(SharedPrefrencesKey.Longitude.toString(), "");
    }

    public void setCampName(String value) {
        mEditor.putString(SharedPrefrencesKey.CampName.toString(), value).apply();
    }

    public String getCampName() {
        return mPreferences.getString(SharedPrefrencesKey.CampName.toString(), "");
    }

    public void setCampID(String value) {
        mEditor.putString(SharedPrefrencesKey.CampID.toString(), value).apply();
    }

    public String getCampID() {
        return mPreferences.getString(SharedPrefrencesKey.CampID.toString(), "");
    }

    public void setWalletBalance(String value) {
        mEditor.putString(SharedPrefrencesKey.WalletBalance.toString(), value).apply();
    }

    public String getWalletBalance() {
        return mPreferences.getString(SharedPrefrencesKey.WalletBalance.toString(), "");
    }

    public void setReceiverId(String value) {
        mEditor.putString(SharedPrefrencesKey.ReceiverId.toString(), value).apply();
    }

    public String getReceiverId() {
        return mPreferences.getString(SharedPrefrencesKey.ReceiverId.toString(), "");
    }


    /**
     * Opens the shared file and creates a fresh editor, overwriting the static editor used by all
     * existing instances.
     */
    public AppPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PreferenceID.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }


    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context argument is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if(mAppPreference == null)
            mAppPreference = new AppPreferences(context);
        return mAppPreference;
    }


    /**
     * The constructor always sets mPreferences, so this check passes; clear plus commit removes
     * every key synchronously, and the getters then return their defaults.
     */
    public void clearAppPreference() {
        if(mPreferences != null)
            mEditor.clear().commit();
    }
}
