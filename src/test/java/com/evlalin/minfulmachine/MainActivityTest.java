/*
 * Checks how the main screen picks which fragment fills frame_container and what the action bar
 * says. The bottom tabs switch fragments and titles, and a boolean intent extra chooses the first
 * fragment. A flagged start does not override a tab chosen later, and back returns to Camps before
 * asking to exit. Each test runs signed in, and shown() settles pending fragment work before
 * reading.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Fragments.BookingsFragment;
import com.evlalin.minfulmachine.Fragments.CampsFragment;
import com.evlalin.minfulmachine.Fragments.ProfileFragment;
import com.evlalin.minfulmachine.Fragments.TransactionFragment;
import com.evlalin.minfulmachine.Fragments.UserFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Before
    public void signedIn() throws Exception {
        signIn("9000000001", "Asha");
    }

    private static Fragment shown(MainActivity main) {
        // Idling the main looper lets queued fragment transactions commit, so the fragment found
        // is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static MainActivity startWith(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null flag starts the screen with a plain intent, which opens Camps.
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        return start(MainActivity.class, intent);
    }

    @Test
    public void tabsShowTheirScreenAndTitle() {
        MainActivity main = startWith(null);
        assertTrue(shown(main) instanceof CampsFragment);
        assertEquals("Camps", main.getSupportActionBar().getTitle());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The three arrays run in parallel. Ending on nav_home checks that Camps can be reached
        // again after the other tabs.
        int[] tabs = {R.id.nav_booking_history, R.id.nav_profile, R.id.nav_transaction, R.id.nav_users, R.id.nav_home};
        Class<?>[] screens = {BookingsFragment.class, ProfileFragment.class, TransactionFragment.class, UserFragment.class, CampsFragment.class};
        String[] titles = {"Bookings", "Profile", "Transaction", "Users", "Camps"};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void intentFlagsPickTheFirstScreen() {
        String[] flags = {"isFromLogin", "isFromUser", "isfromtransaction", "isBookingFormActivity", "isFromProfile"};
        Class<?>[] screens = {ProfileFragment.class, UserFragment.class, TransactionFragment.class, BookingsFragment.class, ProfileFragment.class};
        // isFromUser titles the screen "User" while the tab says "Users", and isFromLogin and
        // isFromProfile both open Profile.
        String[] titles = {"Profile", "User", "Transaction", "Bookings", "Profile"};
        for (int i = 0; i < flags.length; i++) {
            MainActivity main = startWith(flags[i]);
            // The flag name is the failure message, so a failing case names itself.
            assertEquals(flags[i], screens[i], shown(main).getClass());
            assertEquals(flags[i], titles[i], main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void returningKeepsTheTabChosenAfterAFlaggedStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isBookingFormActivity", true)).setup();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof BookingsFragment);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        // A full stop and restart must keep the profile tab rather than applying the bookings flag
        // again.
        controller.pause().stop().restart().start().resume();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Profile", main.getSupportActionBar().getTitle());
    }

    @Test
    public void backAsksToExitOnCampsAndReturnsToCampsElsewhere() {
        MainActivity main = startWith(null);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_profile);
        // From any tab but Camps, back selects Camps instead of leaving.
        main.onBackPressed();
        assertEquals(R.id.nav_home, navigation.getSelectedItemId());
        assertTrue(shown(main) instanceof CampsFragment);

        // On Camps, back opens a confirmation dialog rather than finishing.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
