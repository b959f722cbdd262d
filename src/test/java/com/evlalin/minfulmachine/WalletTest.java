/*
 * Exercises the wallet flows: sending money, requesting money with a picture, and accepting or
 * rejecting requests on the transaction tab. Each test begins with Bala and Asha signed up in that
 * order, leaving Asha's screens in use. After each UI action the test checks the toast the app
 * shows and also the wallet or request record held by the server. Bala's token is kept so that a
 * request from him can be posted straight through the API before Asha's screens open.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Activities.RequestMoneyActivity;
import com.evlalin.minfulmachine.Activities.SendMoneyActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WalletTest extends AppTestBase {

    private String bala, balaToken, asha;

    /** Bala and Asha hold 1000 each; Asha is signed in. */
    @Before
    public void twoUsers() throws Exception {
        bala = signIn("9000000002", "Bala");
        // Read between the two sign-ins so that it is Bala's token and not Asha's.
        balaToken = new AppPreferences(RuntimeEnvironment.getApplication()).getUsertoken();
        asha = signIn("9000000001", "Asha");
    }

    private int wallet(String userId) {
        return server.user(userId).get("wallet").getAsInt();
    }

    /**
     * Posts through the API service built with Bala's token, so Bala is the requester and Asha the
     * payer; the response is not checked.
     */
    private void balaRequestsFromAsha(int amount) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("amount", amount);
        body.addProperty("requestedTo", asha);
        ApiUtils.getHeaderAPIService(balaToken).makeRequest(body).execute();
    }

    /**
     * The isfromtransaction extra opens MainActivity on the tab that holds the wallet amount and
     * the incoming requests.
     */
    private static MainActivity transactionTab() {
        return start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isfromtransaction", true));
    }

    private static View firstRequest(MainActivity main) {
        RecyclerView requests = main.findViewById(R.id.rv_requests);
        // Waits until position 0 has a bound holder, because the list fills asynchronously.
        waitFor(() -> requests.getAdapter() != null && requests.findViewHolderForAdapterPosition(0) != null);
        return requests.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Picks the user by name in the screen's spinner and types the amount. */
    private static void chooseUserAndAmount(Activity screen, String name, String amount) {
        Spinner users = screen.findViewById(R.id.user_spn);
        waitFor(() -> users.getAdapter() != null);
        // Selects each position whose item equals the name. If none matches, the wait below is
        // never met.
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (users.getAdapter().getItem(i).equals(name)) {
                users.setSelection(i);
            }
        }
        // Confirms the selection took effect before the amount is typed.
        waitFor(() -> users.getSelectedItem().equals(name));
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
    }

    @Test
    public void transactionTabShowsBalanceRequestsAndWaysToPay() throws Exception {
        balaRequestsFromAsha(300);
        MainActivity main = transactionTab();
        View request = firstRequest(main);
        assertEquals("BALA\n ( Rs 300 )", ((TextView) request.findViewById(R.id.name)).getText().toString());
        TextView wallet = main.findViewById(R.id.wallet_amt);
        // The balance loads asynchronously and is still 1000, because the request has not been
        // accepted yet.
        waitFor(() -> wallet.getText().toString().equals("Current wallet amount is Rs 1000"));
        click(main.findViewById(R.id.send_money));
        assertEquals(SendMoneyActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        click(main.findViewById(R.id.request_money));
        assertEquals(RequestMoneyActivity.class.getName(), nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void sendMoneyMovesTheAmountBetweenWallets() {
        SendMoneyActivity send = Robolectric.setupActivity(SendMoneyActivity.class);
        chooseUserAndAmount(send, "Bala", "200");
        click(send.findViewById(R.id.transfer_btn));
        waitForToast("Rs 200 transferred");
        // 200 leaves Asha, 1000 - 200 = 800, and reaches Bala, 1000 + 200 = 1200.
        assertEquals(800, wallet(asha));
        assertEquals(1200, wallet(bala));
    }

    @Test
    public void transferNeedsAnAmountTheSenderHolds() {
        SendMoneyActivity send = Robolectric.setupActivity(SendMoneyActivity.class);
        // An empty amount is refused at once, so the latest toast is read without waiting.
        chooseUserAndAmount(send, "Bala", "");
        click(send.findViewById(R.id.transfer_btn));
        assertEquals("Amount field can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_amount)).setText("3000000000");
        click(send.findViewById(R.id.transfer_btn));
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_amount)).setText("1500");
        click(send.findViewById(R.id.transfer_btn));
        waitForToast("Insufficient balance");
        assertEquals(1000, wallet(asha));
        assertEquals(1000, wallet(bala));
    }

    @Test
    public void transferNeedsAChosenUserNotOneStoredEarlier() {
        // A receiver id stored earlier must not stand in for a user chosen in the spinner, which
        // stays empty because its list fails to load.
        new AppPreferences(RuntimeEnvironment.getApplication()).setReceiverId(bala);
        ApiUtils.BASE_URL = "http://localhost:1/api/"; // the user list fails to load
        SendMoneyActivity send = Robolectric.setupActivity(SendMoneyActivity.class);
        // Waits until the latest dialog is closed, that is, until the failed load has finished.
        // Only then is the base URL restored, so that a transfer, if one were sent, would reach
        // the server.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ApiUtils.BASE_URL = server.baseUrl();
        ((EditText) send.findViewById(R.id.et_amount)).setText("200");
        click(send.findViewById(R.id.transfer_btn));
        assertEquals("Please select a user", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, wallet(bala));
    }

    @Test
    public void requestMoneyStoresTheRequestAndItsPicture() throws Exception {
        RequestMoneyActivity request = Robolectric.setupActivity(RequestMoneyActivity.class);
        // A decimal amount is refused at once, so the toast is read without waiting.
        chooseUserAndAmount(request, "Bala", "10.5");
        click(request.findViewById(R.id.request_Btn));
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.et_amount)).setText("300");
        click(request.findViewById(R.id.request_Btn));
        waitForToast("Request sent");
        // Only one request exists in this test, so it is the first one stored.
        JsonObject stored = server.requests().get(0);
        assertEquals(300, stored.get("amount").getAsInt());
        assertEquals(bala, stored.get("requestedTo").getAsString());
        assertEquals(asha, stored.getAsJsonObject("requestedBy").get("id").getAsString());

        // Keeps the picture dialog shown after the request was sent, so that it can be answered
        // again below.
        Dialog pictureDialog = ShadowDialog.getLatestDialog();
        takePicture(request);
        // After the picture is taken, the request record holds the stored name of the upload, and
        // the server keeps bytes under that name.
        String picture = server.requests().get(0).get("picture").getAsString();
        assertNotNull(server.upload(picture));

        // A picture without a file path, or one that can't be saved, is not uploaded.
        answerPicker(request, pictureDialog, pictureWithoutFile());
        assertEquals("This picture can't be uploaded, please choose another", ShadowToast.getTextOfLatestToast());
        // A plain file set as the external storage directory makes saving the camera picture fail.
        File notADirectory = File.createTempFile("storage", null);
        notADirectory.deleteOnExit();
        ShadowEnvironment.setExternalStorageDirectory(notADirectory.toPath());
        answerPicker(request, pictureDialog, cameraPicture());
        assertEquals("Picture could not be saved", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt changes the picture stored for the request.
        assertEquals(picture, server.requests().get(0).get("picture").getAsString());
    }

    @Test
    public void acceptPaysTheRequesterAndHidesTheButtons() throws Exception {
        balaRequestsFromAsha(300);
        MainActivity main = transactionTab();
        click(firstRequest(main).findViewById(R.id.accept));
        waitForToast("Accepted");
        assertEquals(MainActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        // Asha pays 300: 1000 - 300 = 700, and Bala receives it: 1000 + 300 = 1300.
        assertEquals(700, wallet(asha));
        assertEquals(1300, wallet(bala));
        assertTrue(server.requests().get(0).get("isAccepted").getAsBoolean());

        MainActivity after = transactionTab();
        // The accept button of a handled request is INVISIBLE, not GONE, so it still takes its
        // place in the row.
        assertEquals(View.INVISIBLE, firstRequest(after).findViewById(R.id.accept).getVisibility());
        TextView wallet = after.findViewById(R.id.wallet_amt);
        waitFor(() -> wallet.getText().toString().equals("Current wallet amount is Rs 700"));
    }

    @Test
    public void acceptNeedsFundsAndRejectMarksTheRequest() throws Exception {
        // 5000 is more than Asha's 1000, so accepting fails and both wallets stay unchanged.
        balaRequestsFromAsha(5000);
        MainActivity main = transactionTab();
        View request = firstRequest(main);
        click(request.findViewById(R.id.accept));
        waitForToast("Insufficient Funds");
        assertEquals(1000, wallet(asha));
        assertEquals(1000, wallet(bala));

        // Reject still succeeds after the failed accept, and rejecting moves no money.
        click(request.findViewById(R.id.reject));
        waitForToast("Rejected");
        assertTrue(server.requests().get(0).get("isRejected").getAsBoolean());
        assertEquals(1000, wallet(asha));
    }
}
