/*
 * Covers camps on the main screen and the add-camp form. createCamp posts camps straight through
 * the API under the signed-in token. The grid test then checks that the main screen lists them two
 * per row, reloads on resume, and hands the clicked camp's id and the camp list to the booking
 * form. The add-camp test fills the form, picks a date in the dialog and creates the camp, then
 * uploads a picture that the grid later shows. The last test checks the order of the empty-field
 * messages.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.AddNewCampActivity;
import com.evlalin.minfulmachine.Activities.BookingFormActivity;
import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CampsTest extends AppTestBase {

    /**
     * Session token saved by signIn, read once per test and used for every createCamp call.
     */
    private String token;

    @Before
    public void signedIn() throws Exception {
        signIn("9000000001", "Asha");
        token = new com.evlalin.minfulmachine.AppPrefrences.AppPreferences(RuntimeEnvironment.getApplication()).getUsertoken();
    }

    /**
     * The venue is the name plus " Hall", which the grid test checks, and the date is sent exactly
     * as given.
     */
    private void createCamp(String name, String date) throws Exception {
        JsonObject camp = new JsonObject();
        camp.addProperty("camp_name", name);
        camp.addProperty("camp_venue", name + " Hall");
        camp.addProperty("camp_date", date);
        ApiUtils.getHeaderAPIService(token).CreateCamp(camp).execute();
    }

    @Test
    public void gridShowsTheServersCampsAndReloadsOnResume() throws Exception {
        // The two camps use different date forms. The grid shows the timestamp one by its date
        // part, 2026-12-20.
        createCamp("Pune Camp", "2026-12-20T09:30:00.000Z");
        createCamp("Nagpur Camp", "21-Dec-2026");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.rv_camp);
        // Waits for both camps and a bound first row, since the list fills only after the request
        // returns.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2
                && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        android.view.View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pune Camp", ((TextView) first.findViewById(R.id.camp_name)).getText().toString());
        assertEquals("2026-12-20", ((TextView) first.findViewById(R.id.camp_date)).getText().toString());
        assertEquals("Pune Camp Hall", ((TextView) first.findViewById(R.id.camp_venue)).getText().toString());
        // The camp picture loads after the text, so its drawable is awaited separately.
        waitFor(() -> ((ImageView) first.findViewById(R.id.imageView)).getDrawable() != null);

        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                controller.get().findViewById(R.id.action_search);
        // Confirms that the main screen's options menu has its search action.
        assertNotNull(search);

        createCamp("Thane Camp", "22-Dec-2026");
        // The third camp is created behind the screen's back, so pausing and resuming must fetch
        // the list again to show 3.
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent booking = nextActivity(controller.get());
        assertEquals(BookingFormActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("CAMP1", booking.getStringExtra("camp_id"));
        // The booking form receives the whole camp list, all 3 entries, along with the clicked
        // camp's id.
        assertEquals(3, booking.getParcelableArrayListExtra("camp_detail").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addCampUploadsTheCameraPictureThatTheGridShows() throws Exception {
        AddNewCampActivity add = Robolectric.setupActivity(AddNewCampActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("Pune Camp");
        ((EditText) add.findViewById(R.id.et_venue)).setText("Town Hall");
        EditText date = add.findViewById(R.id.et_Date);
        // Only a touch-down is sent, and that alone opens the date picker.
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 11 is December and the field shows 20-Dec-2026.
        picker.updateDate(2026, 11, 20);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("20-Dec-2026", date.getText().toString());

        click(add.findViewById(R.id.tv_create));
        waitForToast("Camp Created successfully !!");
        JsonObject camp = server.camps().get(0);
        assertEquals("Pune Camp", camp.get("camp_name").getAsString());
        assertEquals("Town Hall", camp.get("camp_venue").getAsString());
        assertEquals("20-Dec-2026", camp.get("camp_date").getAsString());
        // camp_manager is the id of the user that signIn created.
        assertEquals(server.userByEmail("9000000001@mail.example").get("id").getAsString(),
                camp.get("camp_manager").getAsString());

        // The picture dialog that follows creation is kept, so it can be answered again and then
        // closed after the first upload.
        Dialog pictureDialog = ShadowDialog.getLatestDialog();
        takePicture(add);
        String image = server.camps().get(0).get("image").getAsString();
        assertTrue(image.endsWith(".png"));
        assertNotNull(server.upload(image));
        // A picked picture with no file behind it is refused with a toast and leaves the stored
        // image name unchanged.
        answerPicker(add, pictureDialog, pictureWithoutFile());
        assertEquals("This picture can't be uploaded, please choose another", ShadowToast.getTextOfLatestToast());
        assertEquals(image, server.camps().get(0).get("image").getAsString());

        click(pictureDialog.findViewById(R.id.close));
        // Closing the picture dialog also finishes the add-camp screen.
        assertTrue(add.isFinishing());

        RecyclerView grid = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.rv_camp);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        ImageView picture = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        waitFor(() -> picture.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The grid shows the uploaded picture, whose centre pixel must be green.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void eachEmptyCampFieldHasItsOwnMessage() {
        // Each click reports only the first empty field, in the order name, venue, date, and
        // nothing reaches the server.
        AddNewCampActivity add = Robolectric.setupActivity(AddNewCampActivity.class);
        click(add.findViewById(R.id.tv_create));
        assertEquals("Camp Name can't be empty, please enter Camp Name !!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("Pune Camp");
        click(add.findViewById(R.id.tv_create));
        assertEquals("Camp Venue can't be empty, please enter Camp Venue !!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_venue)).setText("Town Hall");
        click(add.findViewById(R.id.tv_create));
        assertEquals("Camp Date can't be empty, please enter Camp Date !!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.camps().isEmpty());
    }
}
