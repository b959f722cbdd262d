/*
 * Lets the user edit their name, address and contact number and sends them to the server. The form
 * is prefilled from the name and address intent extras and the stored mobile number. On confirm,
 * the fields go as JSON to a Retrofit call authorised with the stored token and user id. A
 * successful save opens MainActivity with isFromProfile set, so it shows the profile tab, and
 * closes this screen.
 */
package com.evlalin.minfulmachine.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private TextView confirm_order;
    private EditText et_name, et_address, et_contactno;
    String name , address;
    private AppPreferences appPreferences;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_white));

        if (getIntent()!=null){
            // getStringExtra gives null when an extra is absent, and setText(null) then leaves the
            // box empty.
            name=  getIntent().getStringExtra("name");
            address=getIntent().getStringExtra("address");
        }
        appPreferences=new AppPreferences(this);
        et_name= findViewById(R.id.et_name);
        et_name.setText(name);
        et_address= findViewById(R.id.et_address);
        et_address.setText(address);
        et_contactno= findViewById(R.id.et_contactno);
        // The contact field starts from the mobile number held in preferences, not from an extra.
        et_contactno.setText(appPreferences.getUser_mobile_no());

        confirm_order = findViewById(R.id.confirm_order);
        confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserData();
            }
        });
    }

    private void saveUserData() {
        // The progress dialog is shown before the request and hidden in both callbacks, so it
        // closes whether the call succeeds, is rejected or fails.
        CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(this, getString(R.string.wait));
        ApiService headerAPIService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        JsonObject jsonObject= new JsonObject();
        // Fields are sent exactly as typed with no checks, so an empty box is sent as an empty
        // string.
        jsonObject.addProperty("fullname",et_name.getText().toString());
        jsonObject.addProperty("address",et_address.getText().toString());
        jsonObject.addProperty("mobile_number",et_contactno.getText().toString());
        // enqueue runs the request in the background, and Retrofit on Android calls back on the
        // main thread, so the callbacks can touch views and start activities directly.
        headerAPIService.saveUserData(appPreferences.getUserId(),jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                // isSuccessful is true for HTTP codes 200 to 299; any other code goes to
                // CommonUtils.unsuccessfull with the error body.
                if (response.isSuccessful()){
                    Toast.makeText(ProfileActivity.this, "Profile Saved !!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ProfileActivity.this,MainActivity.class);
                    intent.putExtra("isFromProfile",true);
                    startActivity(intent);
                    // Finishing here keeps Back in the new MainActivity from returning to this
                    // form.
                    finish();
                }
                else
                    CommonUtils.unsuccessfull(response.errorBody(),response.code(),ProfileActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Log.e("fail",call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
                Toast.makeText(ProfileActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
