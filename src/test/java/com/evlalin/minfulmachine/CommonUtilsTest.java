/*
 * Checks how CommonUtils.unsuccessfull turns an HTTP status and error body into a toast. Codes
 * 400, 403 and 500 show the body's error text, 401 says the token expired, 404 speaks only when
 * offline, and other codes say the server is down. The last two tests see the same handling from
 * real screens: a stale token and the progress dialog around a request.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Activities.SelectVaccineActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Utility.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class CommonUtilsTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a JSON body of the form {"error": text}, whose text is what the 400, 403 and 500
     * cases show.
     */
    private static ResponseBody error(String text) {
        return ResponseBody.create(MediaType.parse("application/json"), "{\"error\":\"" + text + "\"}");
    }

    @Test
    public void badRequestForbiddenAndServerErrorShowTheServersText() {
        for (int code : new int[]{400, 403, 500}) {
            CommonUtils.unsuccessfull(error("Failure " + code), code, context);
            assertEquals("Failure " + code, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unauthorizedSaysTheTokenExpired() {
        CommonUtils.unsuccessfull(error("ignored"), 401, context);
        assertEquals(context.getString(R.string.token_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notFoundOnlySpeaksWhenOffline() {
        CommonUtils.unsuccessfull(error("ignored"), 404, context);
        // With a network up, 404 shows no toast. Clearing the active network makes the same call
        // report no internet.
        assertNull(ShadowToast.getLatestToast());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommonUtils.unsuccessfull(error("ignored"), 404, context);
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodesSayTheServerIsDown() {
        CommonUtils.unsuccessfull(error("ignored"), 502, context);
        assertEquals(context.getString(R.string.server_down), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staleTokenOnAScreenSaysTheTokenExpired() {
        // A token the server does not accept makes a request from the main screen show the
        // expired-token message.
        new AppPreferences(context).setUsertoken("stale");
        Robolectric.setupActivity(MainActivity.class);
        waitForToast(context.getString(R.string.token_expired));
    }

    @Test
    public void progressDialogShowsWhileARequestRuns() throws Exception {
        signIn("9000000001", "Asha");
        SelectVaccineActivity select = Robolectric.setupActivity(SelectVaccineActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog carries the loading-vaccines text and is dismissed once the list's adapter is
        // set.
        assertEquals(context.getString(R.string.loadingvaccinens),
                ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        RecyclerView vaccines = select.findViewById(R.id.rv_Vaccine);
        waitFor(() -> vaccines.getAdapter() != null);
        assertFalse(dialog.isShowing());
    }
}
