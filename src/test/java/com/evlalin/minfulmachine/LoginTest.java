/*
 * Covers the login screen. With a stored token it skips straight to the main screen. Otherwise the
 * number goes through a phone-code check, and a registered number ends with the session saved in
 * AppPreferences and the main screen opened on the profile. A wrong code, an unknown account or a
 * short number leaves the token empty; verifyPhone with false as its last argument ends in
 * "Authentication Failed".
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evlalin.minfulmachine.Activities.LoginActivity;
import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Activities.SignUpActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void storedTokenGoesStraightToMainScreen() throws Exception {
        // signIn leaves a token in preferences, so the login screen forwards at once and finishes.
        signIn("9000000001", "Asha");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneCodeLogsInAndStoresTheSession() throws Exception {
        register("9876543210", "Ravi", "role-staff");

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        verifyPhone(login, "9876543210", true);
        waitFor(() -> login.isFinishing());

        Intent next = nextActivity(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This flag makes the main screen open on its profile tab.
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        AppPreferences preferences = new AppPreferences(login);
        JsonObject user = server.userByEmail("9876543210@mail.example");
        assertEquals(user.get("id").getAsString(), preferences.getUserId());
        assertEquals("9876543210@mail.example", preferences.getUserEmail());
        // The wallet is kept as a string, 1000 for a new account.
        assertEquals("1000", preferences.getWalletBalance());
        assertEquals("9876543210", preferences.getUser_mobile_no());
        assertTrue(preferences.getUsertoken().length() > 0);
    }

    @Test
    public void wrongCodeSignsNobodyIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        verifyPhone(login, "9876543210", false);
        // Nothing signals a failed check, so the test sleeps and then runs waitFor with an
        // already-true condition before checking that no session was stored.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("", new AppPreferences(login).getUsertoken());
        assertNull(nextActivity(login));
        assertEquals("Authentication Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeLogsInTheNumberItWentToNotAnEditedOne() throws Exception {
        register("9876543210", "Ravi", "role-staff");
        register("9000000005", "Other", "role-staff");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobileno)).setText("9876543210");
        click(login.findViewById(R.id.tv_sign_in_btn));
        // The first PhoneAuthProvider log message ends with the six-digit code sent to the number.
        String sent = ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg;
        ((EditText) login.findViewById(R.id.et_mobileno)).setText("9000000005");
        ((EditText) login.findViewById(R.id.et_otp)).setText(sent.substring(sent.length() - 6));
        waitFor(() -> login.isFinishing());
        assertEquals(server.userByEmail("9876543210@mail.example").get("id").getAsString(),
                new AppPreferences(login).getUserId());
    }

    @Test
    public void unknownAccountMustSignUpFirst() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The code checks out, but the number has no account, so sign-up is asked for and no token
        // is saved.
        verifyPhone(login, "9876543210", true);
        waitForToast("Please Sign Up First !!");
        assertEquals("", new AppPreferences(login).getUsertoken());
    }

    @Test
    public void shortNumberIsRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobileno)).setText("98765");
        click(login.findViewById(R.id.tv_sign_in_btn));
        // Five digits are refused before any code is sent, since ten are required.
        assertEquals("Please Enter 10 digit mobile no", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpLinkOpensSignUp() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login.findViewById(R.id.signup));
        assertEquals(SignUpActivity.class.getName(), nextActivity(login).getComponent().getClassName());
    }
}
