/*
 * Registers or signs in a user by phone number. The user's number is checked by Firebase phone
 * verification, then a derived email and password are used with the app's own REST backend. One
 * button first requests an OTP and then submits it, with its label deciding which. A sixty-second
 * countdown keeps it disabled between attempts. Role and manager spinners are filled from the
 * backend, and their selected ids are sent if the login call falls through to registration. The
 * backend token, user id and email are stored in AppPreferences, and MainActivity opens on
 * success.
 */
package com.evlalin.minfulmachine.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.ManagerData;
import com.evlalin.minfulmachine.Model.ManagerRole;
import com.evlalin.minfulmachine.Model.User;
import com.evlalin.minfulmachine.Model.UserRole;
import com.evlalin.minfulmachine.Model.UserRoleData;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the selections, verification state and derived credentials as fields, because the
 * Firebase, Retrofit and spinner callbacks that set and read them run at different times on the
 * main thread.
 */
public class SignUpActivity extends AppCompatActivity {
    
    /**
     * Set only by the spinner listeners and passed unchanged to registerUser, so they stay null
     * until an item has been selected.
     */
    String userRoleId;
    String managerId;
    AVLoadingIndicatorView loading;
    /**
     * Empty until onCodeSent delivers an id, and both OTP submission paths do nothing while it is
     * empty.
     */
    String mVerificationId;
    private FirebaseAuth mAuth;
    
    /**
     * Filled by create_Email_Password after Firebase sign-in succeeds, then passed to userLogin.
     */
    private String user_emailID, user_password;
    private Spinner manager_spn, user_role_spn;
    private EditText et_mobileno, et_otp, et_name;
    private TextView tv_sign_in_btn, tv_timer,tv_resend;
    
    private LinearLayout timerlayout, otp_layout;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    private ArrayAdapter<String> adapter1;
    /**
     * Parallel to str_userRoleIDList by index, so a spinner position picks the name and the id of
     * the same role.
     */
    private ArrayList<String> str_userRoleList = new ArrayList<>();
    private ArrayList<String> str_userRoleIDList = new ArrayList<>();
    List<ManagerData> managerList = new ArrayList<>();
    /**
     * Display names for the manager spinner, rebuilt on each role change; managerId is resolved
     * from the chosen name rather than from the position.
     */
    private ArrayList<String> str_Manager_roleList = new ArrayList<>();
    private ArrayList<String> str_Manager_IDList = new ArrayList<>();
    private List<UserRoleData> userRoleList = new ArrayList<>();
    private CountDownTimer countDownTimer;
    private AppPreferences mappPreferences;
    /**
     * The number in the prefixed form handed to Firebase, while the preferences keep the bare ten
     * digits.
     */
    String mobileNoStr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mappPreferences = new AppPreferences(this);
        
        /**** Initialize Firebase *****/
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();
        
        loading = findViewById(R.id.loading);
        user_role_spn = findViewById(R.id.user_role_spn);
        manager_spn = findViewById(R.id.manager_spn);
        et_mobileno = findViewById(R.id.et_mobileno);
        et_name = findViewById(R.id.et_name);
        et_otp = findViewById(R.id.et_otp);
        tv_sign_in_btn = findViewById(R.id.tv_sign_in_btn);
        timerlayout = findViewById(R.id.timerlayout);
        tv_timer = findViewById(R.id.tv_timer);
        otp_layout = findViewById(R.id.otp_layout);
        tv_resend = findViewById(R.id.tv_resend);
        
        
        // A stored backend token means the user is already logged in. Returning here skips the
        // timer setup and role fetch, which is why onDestroy checks countDownTimer for null.
        if (!mappPreferences.getUsertoken().matches("")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        
        // Sixty seconds in one-second ticks, matching the timeout given to verifyPhoneNumber, so
        // the button unlocks about when Firebase stops waiting for the code.
        countDownTimer = new CountDownTimer(60000, 1000) {
            
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 59999 ms shows as 59.
                tv_timer.setText("Seconds left : " + millisUntilFinished / 1000);
            }
            
            public void onFinish() {
                // The "Resend" label sends the next click to the request-code branch of sendOtp
                // instead of the verify branch.
                tv_sign_in_btn.setText("Resend");
                tv_timer.setText("");
                tv_sign_in_btn.setAlpha(1);
                timerlayout.setVisibility(View.GONE);
                tv_sign_in_btn.setEnabled(true);
                
                
            }
            
        };
        
        
        // Submits the code automatically once six characters are typed. Before onCodeSent has
        // stored a verification id, typing does nothing.
        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                if (s.length() == 6 && !TextUtils.isEmpty(mVerificationId)) {
                    hideKeyboard(et_otp);
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, et_otp.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            
            }
        });
        
        
        // The same button requests a code or verifies one, depending on its current label.
        tv_sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp(et_mobileno.getText().toString());
            }
        });
        
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this label change, sendOtp would see "Verify Otp" and check the typed
                // code instead of requesting a new one.
                tv_sign_in_btn.setText("Resend"); // asks for a new code, not a check of the typed one
                sendOtp(et_mobileno.getText().toString());
            }
        });
        
        
        /* Get User Role List func */
        getUserRole();
        
        
    }
    
    
    private void sendOtp(String mobileNo) {
        tv_sign_in_btn.setAlpha(.4f);
        tv_sign_in_btn.setEnabled(false);
        // The countdown restarts on both branches, so a verify click also locks the button for
        // another sixty seconds.
        countDownTimer.start();
        otp_layout.setVisibility(View.VISIBLE);
        timerlayout.setVisibility(View.VISIBLE);
        
        // When verification id is still empty, no credential is built and only the countdown runs.
        if (tv_sign_in_btn.getText().toString().equals("Verify Otp")) {
            if (!TextUtils.isEmpty(mVerificationId)) {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, et_otp.getText().toString());
                signInWithPhoneAuthCredential(credential);
            }
            
            
        } else {
            
            
            tv_sign_in_btn.setText("Verify Otp");
            et_otp.setVisibility(View.VISIBLE);
            // For example, "9876543210" becomes "+919876543210".
            mobileNoStr = "+91" + mobileNo;
            // Saved before the length check below, and later read back after sign-in to derive the
            // backend email and password.
            mappPreferences.setUser_mobile_no(mobileNo);
            
            // Only an exact ten-character entry starts verification; anything else takes the reset
            // branch.
            if (!TextUtils.isEmpty(mobileNo) && mobileNo.length() == 10) {
                
                // The callbacks are bound to this activity, and the code expires after the same
                // sixty seconds the countdown shows.
                PhoneAuthProvider.getInstance(
                
                ).verifyPhoneNumber(
                
                
                        mobileNoStr,                     // Phone number to verify
                        60,                           // Timeout duration
                        TimeUnit.SECONDS,                // Unit of timeout
                        SignUpActivity.this,        // Activity (for callback binding)
                        new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            
                            // Firebase can complete verification without the user typing the code,
                            // and this path then signs in straight away.
                            @Override
                            public void onVerificationCompleted(PhoneAuthCredential credential) {
                                
                                signInWithPhoneAuthCredential(credential);
                                
                                
                            }
                            
                            
                            @Override
                            public void onCodeSent(String verificationId,
                                                   PhoneAuthProvider.ForceResendingToken token) {
                                super.onCodeSent(verificationId, token);
                                
                                
                                Log.d("TAG", "onCodeSent:" + verificationId);
                                otp_layout.setVisibility(View.VISIBLE);
                                // Stored for the OTP watcher and the verify branch, which both
                                // build a credential from this id and the typed code.
                                mVerificationId = verificationId;
                                mResendToken = token;
                                
                            }
                            
                            @Override
                            public void onVerificationFailed(FirebaseException e) {
                                
                                Toast.makeText(getApplicationContext(),"Authentication Failed"+e.toString(),
                                        Toast.LENGTH_SHORT).show();
                                
                                Log.d("TAG", e.toString());
                                
                                
                            }
                            
                            
                        });
                
                
            } else {
                Toast.makeText(getApplicationContext(), "Please Enter 10 digit mobile no", Toast.LENGTH_SHORT).show();
                // Restores the idle state so the user can correct the number and try again
                // straight away.
                countDownTimer.cancel();
                tv_sign_in_btn.setText("Send Otp");
                tv_sign_in_btn.setAlpha(1);
                tv_sign_in_btn.setEnabled(true);
            }
            
            
        }
        
        
    }
    
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is tied to the activity, so Firebase drops it when the activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, log in to the backend with the mobile-number credentials
                            Log.d("TAG", "signInWithCredential:success");
                            Log.d("TAG", task.getResult().getUser().getUid());
                            create_Email_Password(mappPreferences.getUser_mobile_no()); // the number the code went to
                            // Login is tried first, and userLogin falls back to registration when
                            // the backend does not return a user.
                            userLogin(user_emailID, user_password);
                        } else {
                            // Sign in failed
                            Log.w("TAG", "signInWithCredential:failure", task.getException());
                            Toast.makeText(getApplicationContext(), "Authentication Failed", Toast.LENGTH_SHORT).show();
                            
                        }
                    }
                });
    }
    
    
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Any failure while hiding the keyboard is swallowed, so an odd view or window state cannot
     * interrupt OTP submission.
     */
    public void hideKeyboard(View view) {
        
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            
        } catch (Exception ignored) {
        }
        
    }
    
    private void create_Email_Password(String mobileNo) {
        
        
        user_emailID = mobileNo + "@mail.example";
        user_password = mobileNo;
        
    }
    
    public void userLogin(String user_email, String user_password) {
        
        
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(SignUpActivity.this, getString(R.string.logging_in));
        ApiService apiService = ApiUtils.getAPIService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", user_email);
        jsonObject.addProperty("password", user_password);
        
        // The call runs asynchronously, and both outcomes dismiss the progress dialog before doing
        // anything else.
        apiService.userLogin(jsonObject).enqueue(new Callback<JsonObject>() {
            
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    
                    
                    
                    if (response.body().has("user")) {
                        // String.valueOf on the JSON element gives its quoted JSON text, so
                        // "\"abc\"" becomes abc after the quotes are removed.
                        String token = String.valueOf(response.body().get("token")).replace("\"", "");
                        mappPreferences.setUsertoken(token);
                        User user = new Gson().fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                        // The wallet is saved only on this login path, so a freshly registered
                        // user gets it from the login that follows registration.
                        mappPreferences.setWalletBalance(String.valueOf(user.getWallet()));
                        mappPreferences.setUserId(user.getId());
                        mappPreferences.setUserEmail(user.getEmail());
                        // The extra flag tells MainActivity that it was opened right after a
                        // login.
                        startActivity(new Intent(SignUpActivity.this, MainActivity.class).putExtra("isFromLogin", true));
                        finish();
                    } else {
                        // A successful response without a "user" field is treated as an unknown
                        // account, so registration is tried with the spinner selections.
                        registerUser(user_email, user_password, managerId, userRoleId);
                        
                    }
                } else {
                    
                    // Any unsuccessful HTTP status also leads to registration, not only an
                    // unknown-user reply.
                    registerUser(user_email, user_password, managerId, userRoleId);
                }
                
                
            }
            
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
                Toast.makeText(SignUpActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        
        
    }
    
    public void registerUser(final String user_email, final String user_password, String managerId, String userRoleId) {
        final CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(SignUpActivity.this, getString(R.string.registering));
        ApiService apiService = ApiUtils.getAPIService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", user_email);
        jsonObject.addProperty("password", user_password);
        // The role and manager ids come from the spinner fields at call time, and the full name is
        // read straight from the name field.
        jsonObject.addProperty("user_role", userRoleId);
        jsonObject.addProperty("manager", managerId);
        jsonObject.addProperty("fullname", et_name.getText().toString());
        
        apiService.userRegister(jsonObject).enqueue(new Callback<JsonObject>() {
            
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    
                    // A successful response with no "user" field only closes the dialog; no
                    // further step follows.
                    if (response.body().has("user")) {
                        String token = String.valueOf(response.body().get("token")).replace("\"", "");
                        mappPreferences.setUsertoken(token);
                        User user = new Gson().fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                        mappPreferences.setUserId(user.getId());
                        mappPreferences.setUserEmail(user.getEmail());
                        
                        // Logs in again with the same credentials, so the login path can save the
                        // wallet and open MainActivity.
                        userLogin(user_email, user_password);
                        
                        
                    }
                } else {
                    // Only the HTTP status message is shown; the response body is not read on
                    // failure.
                    Toast.makeText(SignUpActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(progressDialog);
                Toast.makeText(SignUpActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    
    private void getUserRole() {
        
        final CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(SignUpActivity.this, getString(R.string.please_wait));
        ApiService apiService = ApiUtils.getAPIService();
        apiService.getUserRoleList().enqueue(new Callback<UserRole>() {
            @Override
            public void onResponse(Call<UserRole> call, Response<UserRole> response) {
                
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    
                    
                    // Called once from onCreate, so the name and id lists below start empty and
                    // are appended in order.
                    userRoleList = response.body().getData();
                    
                    
                    for (int i = 0; i < userRoleList.size(); i++) {
                        
                        str_userRoleList.add(userRoleList.get(i).getName());
                        str_userRoleIDList.add(userRoleList.get(i).getId());
                        
                        
                    }
                    
                    adapter1 = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.simple_spinner_item, str_userRoleList);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter makes the spinner report its first item as selected, so
                    // managers for the first role load without any user action.
                    user_role_spn.setAdapter(adapter1);
                    
                    user_role_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            
                            // The position indexes the parallel id list built above, so the
                            // selected name and id stay paired.
                            userRoleId = str_userRoleIDList.get(position);
                            getManagerList(userRoleId);
                            
                            
                            
                        }
                        
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        
                        }
                    });
                    
                    
                    
                    
                    
                } else {
                    Toast.makeText(SignUpActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<UserRole> call, Throwable t) {
                // A network failure only logs and closes the dialog, which leaves the role spinner
                // empty.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(progressDialog);
            }
        });
    }
    
    private void getManagerList(String userRole_id) {
        
        
        final CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(SignUpActivity.this, getString(R.string.wait));
        ApiService apiService = ApiUtils.getAPIService();
        apiService.getManagerList(userRole_id).enqueue(new Callback<ManagerRole>() {
            @Override
            public void onResponse(Call<ManagerRole> call, Response<ManagerRole> response) {
                
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    
                    // The name list is cleared so the manager spinner shows only the managers for
                    // the newly chosen role.
                    str_Manager_roleList.clear();
                    managerList = response.body().getData();
                    
                    
                    for (int i = 0; i < managerList.size(); i++) {
                        str_Manager_roleList.add(managerList.get(i).getFullname());
                        str_Manager_IDList.add(managerList.get(i).getId());
                        
                    }
                    
                    
                    // The adapter1 field is reused here; the role spinner keeps the adapter it was
                    // given earlier.
                    adapter1 = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.simple_spinner_item, str_Manager_roleList);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    manager_spn.setAdapter(adapter1);
                    
                    manager_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Looks the selected name up in managerList. When names repeat, the
                            // last manager that matches sets managerId.
                            String selectStr = str_Manager_roleList.get(position);
                            
                            for (int i = 0; i < managerList.size(); i++) {
                                // String.matches treats the full name as a regular expression and
                                // must match the whole selected label.
                                if (selectStr.matches(managerList.get(i).getFullname())) {
                                    managerId = managerList.get(i).getId();
                                    
                                }
                                
                            }
                            
                            
                        }
                        
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        
                        }
                    });
                    
                    
                } else {
                    Toast.makeText(SignUpActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<ManagerRole> call, Throwable t) {
                Log.e("fail", call.toString());
                // On failure the previous manager list and managerId stay as they were.
                CommonUtils.hideProgressDialog(progressDialog);
            }
        });
    }
    
}
