/*
 * Loads the signed-in user's record from the users/me call when the view is created, fills five
 * labels from it, and keeps it in the user field so the edit button can pass the current name and
 * address to ProfileActivity. The request carries the stored token as a bearer header, and a
 * progress dialog covers it until a reply or failure arrives. The fetch happens once per view, so
 * edits made in ProfileActivity show only when the view is built again.
 */
package com.evlalin.minfulmachine.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.Activities.ProfileActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.User;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in user's details from the server, with a button that opens ProfileActivity to
 * edit the name and address.
 */
public class ProfileFragment extends Fragment {
    /**
     * Bound in onViewCreated; the reply callback writes to them, and Retrofit runs that callback
     * on the main thread.
     */
    private TextView profile_name, profile_email, profile_mobile, profile_address, profile_wallet, edit_profile;
    private AppPreferences appPreferences;
    /**
     * Set only by a successful reply; it stays null after an error reply or a network failure,
     * which leaves the edit button inert.
     */
    private User user;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before getUserData runs, since that method reads the token from it.
        appPreferences = new AppPreferences(getContext());
        profile_name = view.findViewById(R.id.profile_name);
        profile_email = view.findViewById(R.id.profile_email);
        profile_mobile = view.findViewById(R.id.profile_mobile);
        profile_address = view.findViewById(R.id.profile_address);
        profile_wallet = view.findViewById(R.id.profile_wallet);
        edit_profile = view.findViewById(R.id.edit_profile);
        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to edit until the details have loaded.
                if (user != null) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("name", user.getFullname());
                    intent.putExtra("address", user.getAddress());
                    startActivity(intent);
                }
            }
        });
        getUserData();
    }

    private void getUserData() {
        // Each call gets its own dialog, and both callbacks hide it, so any reply or a failure
        // closes it.
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.wait));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getUserdetails().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // The body must hold a "user" object, which Gson decodes from its text form.
                    // For {"user":{"fullname":"Test","wallet":50}} the labels read "Name : Test"
                    // and "Wallet : Rs 50", and a missing key prints as null.
                    user = new Gson().fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                    profile_name.setText("Name : " + user.getFullname());
                    profile_email.setText("Email : " + user.getEmail());
                    profile_mobile.setText("Mobile no : " + user.getMobileNumber());
                    profile_address.setText("Address : " + user.getAddress());
                    profile_wallet.setText("Wallet : Rs " + user.getWallet());
                } else {
                    // A non-2xx reply goes to the shared handler with its error body and status
                    // code, and the labels keep their layout text.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), getContext());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only closes the dialog and writes a log line; user stays as it
                // was.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }
}
