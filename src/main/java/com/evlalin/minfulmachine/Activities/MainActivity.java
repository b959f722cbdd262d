/*
 * Hosts the app's main screens as fragments in one container, switched by a bottom navigation bar.
 * onCreate picks a start screen from boolean intent extras. onResume may then replace it for the
 * booking, profile or transaction flags and clears those flags, so each of these extras takes
 * effect only once. Each tab tap replaces the container, pushes the change on the back stack and
 * retitles the action bar. Back on any tab other than home goes to home; back on home asks before
 * closing the app's activities.
 */
package com.evlalin.minfulmachine.Activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Fragments.BookingsFragment;
import com.evlalin.minfulmachine.Fragments.CampsFragment;
import com.evlalin.minfulmachine.Fragments.ProfileFragment;
import com.evlalin.minfulmachine.Fragments.TransactionFragment;
import com.evlalin.minfulmachine.Fragments.UserFragment;
import com.evlalin.minfulmachine.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Read in onBackPressed to choose between going home and asking to exit.
     */
    BottomNavigationView navigation;
    /**
     * Set from the intent in onCreate. This flag and isFromProfile stop onCreate from loading
     * camps, and the next onResume acts on them and clears them.
     */
    private boolean isBookingFormActivity;
    private AppPreferences appPreferences;
    private Boolean isFromLogin;
    private Boolean isFromUser;
    private Boolean isFromtransaction;
    private boolean isFromProfile;
    private ActionBar toolbar;

    /**
     * Suppresses lint's API-level warning for setStatusBarColor and setElevation, which need API
     * 21.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Window window = getWindow();
        // The status bar colour is applied only when the window draws the system bar backgrounds
        // and is not translucent, so both flags are changed before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_white));
        // Kept so that onResume and the tab listener can retitle the bar.
        toolbar=getSupportActionBar();
        appPreferences=new AppPreferences(this);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Removes the bar's shadow.
        navigation.setElevation(0);
        // A missing extra reads as false. For example, ProfileActivity sends only isFromProfile
        // true, so onCreate loads nothing and onResume loads ProfileFragment.
        if (getIntent()!=null){
            isFromLogin=getIntent().getBooleanExtra("isFromLogin",false);
            isBookingFormActivity=getIntent().getBooleanExtra("isBookingFormActivity",false);
            isFromProfile=getIntent().getBooleanExtra("isFromProfile",false);
            isFromUser=getIntent().getBooleanExtra("isFromUser",false);
            // The key is all lowercase, so senders must use this exact spelling or the flag stays
            // false.
            isFromtransaction=getIntent().getBooleanExtra("isfromtransaction",false);
        }
        // Only one start screen is chosen. Login wins over user, and user wins over transaction.
        // With no flag set, the camps list is shown; the booking and profile flags are left to
        // onResume, so that the camps screen does not take the title back.
        if (isFromLogin){
            loadFragment( new ProfileFragment());
            toolbar.setTitle("Profile");

        }
        else if (isFromUser){
            loadFragment( new UserFragment());
            toolbar.setTitle("User");
        }

        else if (isFromtransaction){
            loadFragment( new TransactionFragment());
            toolbar.setTitle("Tramsaction");
        }
        else if (!isBookingFormActivity && !isFromProfile) {
            loadFragment(new CampsFragment());
            toolbar.setTitle("Camps");
        }
    }
    /**
     * Swaps the container content without adding a back stack entry, so a start screen chosen from
     * extras leaves nothing to go back to. commit is asynchronous, and the swap runs later on the
     * main thread.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and again on every return to this activity.
        // The flags are reset once their screen is shown, so a later return keeps whatever the
        // bottom navigation was showing. With the transaction flag, the fragment from onCreate is
        // replaced at once.
        if (isBookingFormActivity){
            toolbar.setTitle("Bookings");
            loadFragment(new BookingsFragment());

        }
        else if (isFromProfile){
            toolbar.setTitle("Profile");
            loadFragment(new ProfileFragment());

        }
        else if (isFromtransaction){
            toolbar.setTitle("Transaction");
            loadFragment(new TransactionFragment());

        }
        isBookingFormActivity = isFromProfile = false;
        isFromtransaction = false;
    }

    /**
     * Every tab follows the same steps: retitle the action bar, replace the container with a new
     * fragment, record the change on the back stack, and set the item's own title.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {


            // Returning true makes the view show the tapped item as selected; an id with no case
            // also returns true.
            switch (item.getItemId()) {
                case R.id.nav_home:


                    toolbar.setTitle("Camps");
                    CampsFragment campsFragment = new CampsFragment();
                    MainActivity.this.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, campsFragment)
                            .addToBackStack(null)
                            .commit();
                    item.setTitle("Camps");
                    return true;
                case R.id.nav_booking_history:

                    toolbar.setTitle("Bookings");
                    BookingsFragment bookingFragment = new BookingsFragment();
                    MainActivity.this.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, bookingFragment)
                            .addToBackStack(null)
                            .commit();
                    item.setTitle("Bookings");
                    return true;
                case R.id.nav_profile:
                    toolbar.setTitle("Profile");
                    ProfileFragment profileFragment = new ProfileFragment();
                    MainActivity.this.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, profileFragment)
                            .addToBackStack(null)
                            .commit();
                    item.setTitle("Profile");
                    return true;

                case R.id.nav_transaction:
                    toolbar.setTitle("Transaction");
                    TransactionFragment transactionFragment = new TransactionFragment();
                    MainActivity.this.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, transactionFragment)
                            .addToBackStack(null)
                            .commit();
                    item.setTitle("Transaction");
                    return true;

                case R.id.nav_users:
                    toolbar.setTitle("Users");
                    UserFragment userFragment = new UserFragment();
                    MainActivity.this.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, userFragment)
                            .addToBackStack(null)
                            .commit();
                    item.setTitle("Users");
                    return true;
            }
            return true;

        }

    };

    /**
     * Back is handled entirely here and super is not called, so the back stack entries pushed by
     * the tab listener are not popped by this key.
     */
    @Override
    public void onBackPressed() {

        if (navigation.getSelectedItemId()==R.id.nav_home){
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Finishes this activity and those below it in the task that share its
                        // affinity.
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", null)
                .show();
        }
        else {
            // setSelectedItemId runs the listener just as a tap would, so this loads CampsFragment
            // and sets the title to Camps.
            navigation.setSelectedItemId(R.id.nav_home);
        }

    }
}
