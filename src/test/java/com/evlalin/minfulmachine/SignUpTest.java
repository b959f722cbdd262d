/*
 * Drives sign-up end to end. An admin account is registered first so that the manager list has an
 * entry. A new user then picks the Manager role, types a name and verifies a phone number. The
 * test checks the stored user record and the saved user id, and that a later phone login of the
 * same number finishes with the isFromLogin flag set.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.evlalin.minfulmachine.Activities.LoginActivity;
import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Activities.SignUpActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTestBase {

    @Test
    public void signUpRegistersWithRoleAndManagerThenLogInFindsTheAccount() throws Exception {
        register("9000000009", "Admin One", "role-admin");

        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        Spinner roles = signUp.findViewById(R.id.user_role_spn);
        Spinner managers = signUp.findViewById(R.id.manager_spn);
        // The role spinner is filled asynchronously, so the test polls until an adapter is set
        // before it reads the count.
        waitFor(() -> roles.getAdapter() != null);
        assertEquals(3, roles.getAdapter().getCount());
        assertEquals("Manager", roles.getAdapter().getItem(1));
        roles.setSelection(1);
        // Choosing the Manager role loads the managers for it; exactly one entry is expected, the
        // admin registered above.
        waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 1);
        assertEquals("Admin One", managers.getAdapter().getItem(0));
        waitFor(() -> managers.getSelectedItemPosition() == 0);

        ((EditText) signUp.findViewById(R.id.et_name)).setText("Meena");
        verifyPhone(signUp, "9123456780", true);
        waitFor(() -> signUp.isFinishing());

        assertEquals(MainActivity.class.getName(), nextActivity(signUp).getComponent().getClassName());
        // The account is looked up by the phone number plus "@mail.example", the email form these
        // assertions expect the app to register.
        JsonObject user = server.userByEmail("9123456780@mail.example");
        assertEquals("Meena", user.get("fullname").getAsString());
        assertEquals("role-manager", user.get("user_role").getAsString());
        // The manager field holds the admin's user id, while the spinner showed the admin's name.
        assertEquals(server.userByEmail("9000000009@mail.example").get("id").getAsString(),
                user.get("manager").getAsString());
        assertEquals(user.get("id").getAsString(), new AppPreferences(signUp).getUserId());

        // Clearing the preferences drops the saved user, so the login screen has to verify the
        // same phone again.
        new AppPreferences(signUp).clearAppPreference();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        verifyPhone(login, "9123456780", true);
        waitFor(() -> login.isFinishing());
        assertTrue(nextActivity(login).getBooleanExtra("isFromLogin", false));
    }
}
