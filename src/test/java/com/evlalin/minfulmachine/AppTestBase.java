package com.evlalin.minfulmachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.Utility.GlobalEnum;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.RestServer;

/**
 * Starts the REST server stand-in for each test and points the app at it and its pictures.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected RestServer server;

    @Before
    public void startServer() {
        server = RestServer.start("localhost", 0);
        ApiUtils.BASE_URL = server.baseUrl();
        GlobalEnum.AMAZON_URL = server.picturesUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers an account on the server, as the sign-up screen names it. */
    protected static JsonObject register(String mobile, String fullname, String role) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", mobile + "@mail.example");
        body.addProperty("password", mobile);
        body.addProperty("fullname", fullname);
        body.addProperty("user_role", role);
        return ApiUtils.getAPIService().userRegister(body).execute().body();
    }

    /** Registers an account and stores its session the way the log-in screen does. */
    protected String signIn(String mobile, String fullname) throws Exception {
        JsonObject reply = register(mobile, fullname, "role-staff");
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setUsertoken(reply.get("token").getAsString());
        preferences.setUserId(reply.getAsJsonObject("user").get("id").getAsString());
        preferences.setUser_mobile_no(mobile);
        return reply.getAsJsonObject("user").get("id").getAsString();
    }

    /** Types the number, taps the button, and types the code that the sign-in stand-in logged. */
    protected static void verifyPhone(Activity activity, String mobile, boolean rightCode) {
        ((EditText) activity.findViewById(R.id.et_mobileno)).setText(mobile);
        click(activity.findViewById(R.id.tv_sign_in_btn));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String code = logs.get(logs.size() - 1).msg.substring(logs.get(logs.size() - 1).msg.length() - 6);
        if (!rightCode) {
            code = code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1);
        }
        ((EditText) activity.findViewById(R.id.et_otp)).setText(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the picture dialog's image; when the screen asks for permissions first, grants what it
     * asked for and taps again. Answers the picker that opens with the given result.
     */
    protected static void answerPicker(Activity screen, Dialog pictureDialog, Intent result) {
        View image = pictureDialog.findViewById(R.id.imageView);
        click(image);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        if (picker == null || !Intent.ACTION_CHOOSER.equals(picker.intent.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            click(image);
            picker = shadowOf(screen).getNextStartedActivityForResult();
        }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    /** The camera's answer: a small green picture. */
    protected static Intent cameraPicture() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        return new Intent().putExtra("data", photo);
    }

    /** A gallery answer whose content query gives no row, so no file path. */
    protected static Intent pictureWithoutFile() {
        return new Intent().setData(Uri.parse("content://media/external/images/media/7"));
    }

    protected static void takePicture(Activity screen) {
        answerPicker(screen, ShadowDialog.getLatestDialog(), cameraPicture());
        waitForToast("Uploaded successfully !!");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
