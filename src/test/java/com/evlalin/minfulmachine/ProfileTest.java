/*
 * Signs in and opens the main screen on the profile, checking the shown user. It then edits the
 * name and address in ProfileActivity and checks both the server's copy of the user and the
 * profile shown after returning.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Activities.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends AppTestBase {

    /**
     * Reads a text view's text straight from the main screen's layout.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndEditingSavesIt() throws Exception {
        // signIn returns the new user's id, used later to read the saved user from the server.
        String userId = signIn("9000000001", "Asha");
        MainActivity main = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isFromLogin", true));
        // The profile fills in after a request, so the name line is awaited before the other lines
        // are read.
        waitFor(() -> text(main, R.id.profile_name).equals("Name : Asha"));
        assertEquals("Email : 9000000001@mail.example", text(main, R.id.profile_email));
        assertEquals("Wallet : Rs 1000", text(main, R.id.profile_wallet));

        click(main.findViewById(R.id.edit_profile));
        Intent edit = nextActivity(main);
        assertEquals("Asha", edit.getStringExtra("name"));
        ProfileActivity profile = start(ProfileActivity.class, edit);
        assertEquals("Asha", ((EditText) profile.findViewById(R.id.et_name)).getText().toString());
        // The mobile number is filled in but not edited, and must be sent back unchanged.
        assertEquals("9000000001", ((EditText) profile.findViewById(R.id.et_contactno)).getText().toString());
        ((EditText) profile.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) profile.findViewById(R.id.et_address)).setText("5 Park Street");
        click(profile.findViewById(R.id.confirm_order));
        waitForToast("Profile Saved !!");

        JsonObject user = server.user(userId);
        assertEquals("Asha Rao", user.get("fullname").getAsString());
        assertEquals("5 Park Street", user.get("address").getAsString());
        assertEquals("9000000001", user.get("mobile_number").getAsString());
        // Saving leads back to the main screen, which shows the new name and address.
        MainActivity after = start(MainActivity.class, nextActivity(profile));
        waitFor(() -> text(after, R.id.profile_name).equals("Name : Asha Rao"));
        assertEquals("Address : 5 Park Street", text(after, R.id.profile_address));
        assertEquals("Mobile no : 9000000001", text(after, R.id.profile_mobile));
    }
}
