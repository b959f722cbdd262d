/*
 * Lets the user pick another user and send them a whole-number amount through the backend. On
 * creation it requests the user list with the stored token and fills a spinner with full names,
 * keeping a parallel list of ids. Choosing an entry writes that entry's id into AppPreferences as
 * the receiver id. The transfer button validates the input, then posts the sender id from
 * preferences, that stored receiver id and the amount, and shows the server's message. Each
 * request opens a progress dialog that both of its callbacks close.
 */
package com.evlalin.minfulmachine.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.UserListData.Datum;
import com.evlalin.minfulmachine.Model.UserListData.UserList;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMoneyActivity extends AppCompatActivity {

    private Button transfer_btn;
    private AppPreferences appPreferences;

    private EditText et_amount;
    private String et_amountvalue;
    private Spinner user_spn;

    /**
     * Replaced by the server's list when the user request succeeds; it starts empty.
     */
    private List<Datum> UserListDetails = new ArrayList<>();
    /**
     * Filled in step with userIdList, so index i in both lists is the same user; spinner position
     * 2 maps to userIdList.get(2).
     */
    final ArrayList<String> user_nameList = new ArrayList<>();
    final ArrayList<String> userIdList = new ArrayList<>();
    private ArrayAdapter<String> adapter1;

    /**
     * setStatusBarColor below exists only from Lollipop (API 21), hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        //Helps To make app heading as well as status bar same colour
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_white));

        setContentView(R.layout.activity_send_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        appPreferences = new AppPreferences(SendMoneyActivity.this);

        user_spn = findViewById(R.id.user_spn);
        et_amount = findViewById(R.id.et_amount);
        transfer_btn = findViewById(R.id.transfer_btn);

        // The request is asynchronous, so the spinner stays empty until the response arrives;
        // validation's null-selection check covers a click made before then.
        loadSpinnerdata();

        transfer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    // The receiver comes from preferences, where the spinner's selection listener
                    // last stored it, not from the spinner directly.
                    transferMoney(appPreferences.getReceiverId());
                }
            }
        });

    }

    private void loadSpinnerdata() {

        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(SendMoneyActivity.this,
                getString(R.string.gettingusers));

        // A header-carrying service is built from the stored user token for each request.
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        final Call<UserList> call = apiService.getUserList();
        call.enqueue(new Callback<UserList>() {
            @Override
            public void onResponse(Call<UserList> call, Response<UserList> response) {

                // The dialog is closed before the status is checked, so it goes away on both
                // success and error codes.
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {

                    UserListDetails = response.body().getData();

                    // Appends each user's name and id in the same order, keeping the two lists
                    // aligned by index.
                    for (int i = 0; i < UserListDetails.size(); i++) {
                        user_nameList.add(UserListDetails.get(i).getFullname());
                        userIdList.add(UserListDetails.get(i).getId());
                    }

                    adapter1 = new ArrayAdapter<String>(SendMoneyActivity.this,
                            android.R.layout.simple_spinner_item, user_nameList);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    user_spn.setAdapter(adapter1);

                    // Each selection overwrites the stored receiver id with the id at the same
                    // position as the chosen name.
                    user_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            String userId = userIdList.get(position);
                            appPreferences.setReceiverId(userId);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } else {
                    // Error responses go to the shared handler with their body and HTTP code.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), SendMoneyActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserList> call, Throwable t) {
                // A network failure here is only logged and the dialog closed, so the spinner
                // stays empty with no message shown.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes this screen; every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;

    }

    /**
     * Checks that the amount is not empty and fits an int, and that a user is chosen, so that the
     * stored receiver id is this screen's choice.
     */
    private boolean validation() {
        // Kept in a field; transferMoney reads the EditText again rather than this value.
        et_amountvalue = et_amount.getText().toString();

        if (TextUtils.isEmpty(et_amountvalue)) {
            Toast.makeText(SendMoneyActivity.this, "Amount field can't be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // Parsed only as a check: "250" passes, while "12.5", "abc" or a value beyond int
            // range throws and is rejected.
            Integer.parseInt(et_amountvalue);
        } catch (NumberFormatException e) {
            Toast.makeText(SendMoneyActivity.this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
            return false;
        }
        // No selected item means the list has not loaded or came back empty.
        if (user_spn.getSelectedItem() == null) {
            Toast.makeText(SendMoneyActivity.this, "Please select a user", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void transferMoney(String recieverId) {

        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(SendMoneyActivity.this,
                getString(R.string.transfering));

        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());

        JsonObject jsonObject = new JsonObject();
        // Builds the request body with the keys "sender", "reciever" and "amount" exactly as
        // spelled here.
        jsonObject.addProperty("sender", appPreferences.getUserId());
        jsonObject.addProperty("reciever", recieverId);
        // Re-parses the field text; validation has just accepted this same text as an int.
        jsonObject.addProperty("amount", Integer.parseInt(et_amount.getText().toString()));

        final Call<JsonObject> call = apiService.transferMoney(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    // On success the response body's "message" field is read as a string and shown
                    // as a toast.
                    Toast.makeText(SendMoneyActivity.this,
                            response.body().get("message").getAsString(), Toast.LENGTH_SHORT).show();

                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), SendMoneyActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
                // Unlike the user-list failure, a failed transfer shows the throwable's message to
                // the user.
                Toast.makeText(SendMoneyActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
