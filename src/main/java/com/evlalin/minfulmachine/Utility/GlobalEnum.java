/*
 * Holds shared values under fixed names: role and category words, payment and status words,
 * time-of-day slots, the preferences token key, date patterns, extra and notification keys,
 * request codes, default coordinates and a base URL.
 */
package com.evlalin.minfulmachine.Utility;

/**
 * Every field is public and static, and all but REQUEST_LOCATION are non-final, so they are not
 * compile-time constants and cannot serve as switch case labels.
 */
public class GlobalEnum {
    public static String ADMIN = "ADMIN";
    public static String DOCTOR = "DOCTOR";
    public static String PATIENT = "PATIENT";

    public static String PHARMACY = "PHARMACY";
    public static String LAB = "LAB";

    public static String WALLET = "WALLET";
    public static String ONLINE = "ONLINE";

    public static String ACCEPTED = "ACCEPTED";
    public static String REACHED = "REACHED";
    public static String PROGRESS = "PROGRESS";
    public static String COMPLETED = "COMPLETED";
    public static String REFUNDED = "REFUNDED";

    public static String MORNING = "MORNING";
    public static String AFTERNOON = "AFTERNOON";
    public static String NIGHT = "NIGHT";

    public static String PREFS_OAUTH_KEY = "token";

    public static String LOCATION = "LOCATION";
    public static String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * In date pattern syntax, hh is a 12-hour clock and aa the AM/PM marker; HH in the patterns
     * below is the 24-hour clock.
     */
    public static String TIME_FORMAT = "hh:mm aa";
    /**
     * Quoted letters are literal, so the T and the trailing Z are matched as plain text rather
     * than as a time-zone field.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static String DATE_TIME_FORMAT_2 = "dd MMM yyy hh:mm a";
    public static String DATE_TIME_FORMAT_3 = "yyyy-MM-dd'T'HH:mm";

    public static String TITLE = "TITLE";
    public static String DESCRIPTION = "DESCRIPTION";
    public static String STATUS = "STATUS";

    public static String CAMERA_FILE_PATH = "CAMERA_FILE_PATH";

    public static String APPOINTMENT_STATUS = "appointment_status";
    public static String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static String APPOINTMENT_PATIENT = "APPOINTMENT_PATIENT";
    public static String NEW_APPOINTMENT_PATIENT = "NEW-APPOINTMENT-PATIENT";
    public static String NEW_APPOINTMENT_DOCTOR = "NEW-APPOINTMENT-DOCTOR";
    public static String APPOINTMENT_ID = "APPOINTMENT_ID";

    public static String MOBILE_NO = "MOBILE_NO";

    public static String REQUEST_CAMERA = "REQUEST_CAMERA";
    public static int REQUEST_AUTO_SUGGESTION = 101;
    public static int REQUEST_CAMERA_PRESCRIPTION = 102;

    public static final int REQUEST_LOCATION = 112;
    public static Double LOCATION_LAT_DEFAULT = 28.589681;
    public static Double LOCATION_LONG_DEFAULT = 77.314483;

    public static String AMAZON_URL = "https://assets-bucket.example/";

}
