/*
 * Helpers that show and hide a non-cancelable CustomProgressDialog, turn a failed HTTP response
 * into a short toast chosen by status code, and check for an active network. The 404 branch reuses
 * the connectivity check with its message turned on.
 */
package com.evlalin.minfulmachine.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evlalin.minfulmachine.Model.MyError;
import com.evlalin.minfulmachine.R;

import okhttp3.ResponseBody;

public class CommonUtils {

    /**
     * Returns the dialog already shown so the caller can keep it and later pass it to
     * hideProgressDialog.
     */
    public static CustomProgressDialog showProgressDialog(Context context, String message) {
        CustomProgressDialog progressDialog = new CustomProgressDialog(context, message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Null or an already hidden dialog is ignored, so repeat calls do nothing.
     */
    public static void hideProgressDialog(CustomProgressDialog progressDialog) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public static void unsuccessfull(ResponseBody responseBody, int code, Context context) {
        // For these codes the body's JSON is read into MyError and its error text is toasted; a
        // null body shows nothing, and a read or parse exception is only printed.
        if (code == 400 || code == 500 || code == 403) {
            try {
                Gson gson = new Gson();
                MyError error = null;
                if (responseBody != null) {
                    error = gson.fromJson(responseBody.string(), MyError.class);
                    Toast.makeText(context, error.getError(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 401) {
            Toast.makeText(context, context.getString(R.string.token_expired), Toast.LENGTH_SHORT).show();
        } else if (code == 404) {
            // So a 404 shows the no-internet toast only while offline; when a network is active,
            // nothing is shown.
            isConnectedToInternet(context, true);
        } else
            showToast(context, context.getString(R.string.server_down));
    }

    public static boolean isConnectedToInternet(Context context, Boolean showMessage) {
        Boolean isConnected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressLint("MissingPermission") NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            isConnected = (info != null && info.isConnected());
        } catch (Exception e) {
        }

        if (!isConnected && showMessage) {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
