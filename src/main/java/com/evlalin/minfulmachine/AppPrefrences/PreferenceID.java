/*
 * Holds the file name that AppPreferences passes to getSharedPreferences.
 */
package com.evlalin.minfulmachine.AppPrefrences;

public class PreferenceID {
    public static final String SHARED_PREFERENCE_NAME ="AppStoreSharedPrefernce";
}
