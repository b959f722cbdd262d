/*
 * Signs a user in by phone. A ten-digit number gets an SMS code through Firebase phone auth, and
 * the code is checked either automatically or once six digits are typed. A successful Firebase
 * sign-in is followed by a backend login whose email and password are both derived from the stored
 * mobile number. The returned token and user data go into AppPreferences before MainActivity
 * opens, and an already stored token skips straight there. A single button both sends and
 * verifies, its label choosing which, while a 60-second timer keeps it disabled between sends.
 */
package com.evlalin.minfulmachine.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.evlalin.minfulmachine.Model.User;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private AppPreferences mappPreferences;
    private EditText et_mobileno, et_otp;
    /**
     * mVerificationId is set in onCodeSent and must be non-empty before any code check;
     * mobileNoStr holds the number with its country prefix.
     */
    String mVerificationId, mobileNoStr;
    private FirebaseAuth mAuth;
    /**
     * Filled by create_Email_Password just before userLogin reads them.
     */
    private String user_emailID, user_password;
    private CountDownTimer countDownTimer;
    private TextView tv_signup, tv_resend, tv_timer;
    private TextView tv_sign_in_btn;
    private Spinner user_role_spn, manager_spn;
    private LinearLayout timerlayout, otp_layout;
    AVLoadingIndicatorView loading;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Request code passed with the SMS permission request and echoed back to the permission-result
     * callback.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mappPreferences = new AppPreferences(this);
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();
        loading = findViewById(R.id.loading);
        user_role_spn = findViewById(R.id.user_role_spn);
        manager_spn = findViewById(R.id.manager_spn);
        et_mobileno = findViewById(R.id.et_mobileno);
        tv_signup = findViewById(R.id.signup);
        et_otp = findViewById(R.id.et_otp);
        tv_sign_in_btn = findViewById(R.id.tv_sign_in_btn);
        timerlayout = findViewById(R.id.timerlayout);
        tv_timer = findViewById(R.id.tv_timer);
        otp_layout = findViewById(R.id.otp_layout);
        tv_resend = findViewById(R.id.tv_resend);
        // finish does not end onCreate, so the timer and listeners below are still set up before
        // the activity closes.
        if (!mappPreferences.getUsertoken().matches("")) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
        /*-------------------Initialized countdown timer for OTP sending ---------------------*/
        countDownTimer = new CountDownTimer(60000, 1000) {

            // Shows whole seconds by integer division: 45,800 ms remaining displays 45.
            public void onTick(long millisUntilFinished) {
                tv_timer.setText("Seconds left : " + millisUntilFinished / 1000);
            }

            // When the 60 seconds run out the button is re-enabled with the label "Resend", so the
            // next press takes sendOtp's send branch.
            public void onFinish() {
                tv_sign_in_btn.setText("Resend");
                tv_timer.setText("");
                tv_sign_in_btn.setAlpha(1.0f);
                timerlayout.setVisibility(View.GONE);
                tv_sign_in_btn.setEnabled(true);
            }
        };

        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verifies automatically once exactly six characters are present and a code has
                // been sent; before onCodeSent the id is empty, so typing does nothing.
                if (s.length() == 6 && !TextUtils.isEmpty(mVerificationId)) {
                    hideKeyboard(et_otp);
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, et_otp.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label, not this listener, decides whether sendOtp sends a
                // code or verifies one.
                sendOtp(et_mobileno.getText().toString());
            }
        });
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sign_in_btn.setText("Resend"); // asks for a new code, not a check of the typed one
                sendOtp(et_mobileno.getText().toString());
            }
        });
    }

    /**
     * Has two modes, chosen by the button label. "Verify Otp" checks the typed code against the
     * stored verification id. Any other label sends a new SMS and switches the label to "Verify
     * Otp". In both cases the button is disabled and the 60-second timer restarted first.
     */
    private void sendOtp(String mobileno) {
        tv_sign_in_btn.setAlpha(0.4f);
        tv_sign_in_btn.setEnabled(false);
        countDownTimer.start();
        otp_layout.setVisibility(View.VISIBLE);
        timerlayout.setVisibility(View.VISIBLE);
        // If no code has been sent yet, the id is empty and pressing Verify only restarts the
        // timer.
        if (tv_sign_in_btn.getText().toString().equals("Verify Otp")) {
            if (!TextUtils.isEmpty(mVerificationId)) {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, et_otp.getText().toString());
                signInWithPhoneAuthCredential(credential);
            }
        } else {
            tv_sign_in_btn.setText("Verify Otp");
            et_otp.setVisibility(View.VISIBLE);
            // Prefixes India's +91 country code, so ten typed digits become "+91" followed by
            // those digits, the international form Firebase expects.
            mobileNoStr = "+91" + mobileno;
            // Saved before validation; the sign-in step later rebuilds the backend credentials
            // from this stored value, not from the text field.
            mappPreferences.setUser_mobile_no(mobileno); //storing user Mobile no
            // Only emptiness and length are checked here; any ten characters pass to Firebase.
            if (!TextUtils.isEmpty(mobileno) && mobileno.length() == 10) {
                // The 60-second timeout matches the countdown, and passing the activity ties the
                // callbacks to this screen.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(mobileNoStr, 60, TimeUnit.SECONDS, LoginActivity.this,
                        new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(PhoneAuthCredential credential) {
                                signInWithPhoneAuthCredential(credential);
                            }

                            @Override
                            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                                super.onCodeSent(verificationId, forceResendingToken);
                                Log.d("TAG", "onCodeSent:" + verificationId);
                                otp_layout.setVisibility(View.VISIBLE);
                                // The OTP watcher and the Verify branch both need this id to build
                                // a credential.
                                mVerificationId = verificationId;
                                mResendToken = forceResendingToken;
                            }

                            @Override
                            public void onVerificationFailed(FirebaseException e) {
                                // Only a toast is shown; the button stays disabled until the timer
                                // finishes.
                                Toast.makeText(getApplicationContext(), "Authentication Failed" + e.toString(), Toast.LENGTH_SHORT).show();
                                Log.d("TAG", e.toString());
                            }
                        });

            } else {
                Toast.makeText(getApplicationContext(), "Please Enter 10 digit mobile no", Toast.LENGTH_SHORT).show();
                // Restores the label and enabled state at once, so the user can correct the number
                // without waiting.
                countDownTimer.cancel();
                tv_sign_in_btn.setText("Send Otp");
                tv_sign_in_btn.setAlpha(1.0f);
                tv_sign_in_btn.setEnabled(true);
            }
        }
    }

    /**
     * Signs in to Firebase with the credential. On success it derives the backend email and
     * password from the stored number and logs in to the backend; the Firebase user is only
     * logged.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d("TAG", "signInWithCredential:success");

                            Log.d("TAG", task.getResult().getUser().getUid());
                            // Must run before userLogin, which reads the two fields this call
                            // sets.
                            create_Email_Password(mappPreferences.getUser_mobile_no()); // the number the code went to
                            userLogin(user_emailID, user_password);
                        } else {
                            Log.w("TAG", "signInWithCredential:failure", task.getException());
                            Toast.makeText(getApplicationContext(), "Authentication Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise update views of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Any exception from the input method manager is caught and ignored, so hiding the keyboard
     * never interrupts the code check.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The email is the number plus a fixed suffix and the password is the number itself; the same
     * number always yields the same pair, so each login reaches the same backend account.
     */
    private void create_Email_Password(String mobileno) {
        user_emailID = mobileno + "@mail.example";
        user_password = mobileno;
    }


    /**
     * Posts email and password as a JSON object. A successful response must carry a "user" object
     * for the session to be saved; otherwise the user is told to sign up.
     */
    public void userLogin(String email, String password) {
        CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(this, getString(R.string.logging_in));
        ApiService apiInterface = ApiUtils.getAPIService();
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        apiInterface.userLogin(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    if (response.body().has("user")) {
                        // get returns a JsonElement whose string form keeps the JSON quotes, so
                        // "\"abc\"" becomes abc once the quote characters are removed.
                        String authtoken = String.valueOf(response.body().get("token")).replace("\"", "");
                        mappPreferences.setUsertoken(authtoken);
                        // Re-serialises the nested user object and maps it to User with Gson.
                        User user = new Gson().fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                        mappPreferences.setWalletBalance(String.valueOf(user.getWallet())); // Store wallet balance
                        mappPreferences.setUserId(user.getId()); //Store User Id
                        mappPreferences.setUserEmail(user.getEmail()); //Store User Email
                        Intent in = new Intent(LoginActivity.this, MainActivity.class);
                        // Marks the launch as coming from login; finish then removes the login
                        // screen from the back stack.
                        in.putExtra("isFromLogin", true);
                        startActivity(in);
                        finish();
                    } else {
                        // An HTTP success without a "user" field gets the same message as an error
                        // status.
                        Toast.makeText(LoginActivity.this, "Please Sign Up First !!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "Please Sign Up First !!", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(progressDialog);
                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Posts email, password, role id and manager id. On success with a "user" field it saves the
     * token, id and email, then runs userLogin with the same credentials, which saves the token
     * again and opens MainActivity. A success without "user" just dismisses the dialog silently.
     */
    public void registerUser(String email, String password, String manager_id, String role_id) {
        CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(this, getString(R.string.registering));
        ApiService apiInterface = ApiUtils.getAPIService();
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("user_role", role_id);
        body.addProperty("manager", manager_id);

        apiInterface.userRegister(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {

                    if (response.body().has("user")) {
                        String authtoken = String.valueOf(response.body().get("token")).replace("\"", "");
                        mappPreferences.setUsertoken(authtoken);
                        User user = new Gson().fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                        mappPreferences.setUserId(user.getId()); //Store User Id
                        mappPreferences.setUserEmail(user.getEmail()); //Store User Email
                        userLogin(email, password);
                    }

                } else {
                    Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                // A network failure only hides the dialog; no message is shown.
                CommonUtils.hideProgressDialog(progressDialog);
            }
        });
    }

    /**
     * Requests SEND_SMS only when it is not yet granted and no rationale is due; when Android says
     * a rationale should be shown, nothing happens.
     */
    public void requestpermisson() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.SEND_SMS)) {
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        }
    }

}
