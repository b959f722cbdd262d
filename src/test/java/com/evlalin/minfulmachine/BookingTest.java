/*
 * Drives the booking flow end to end on the emulated app. A camp is created through the API, its
 * grid row opens the booking form, and the vaccine picker returns the ticked vaccines. Saving then
 * posts a customer whose fields are read back from the server's records. book() instead saves a
 * booking straight through the API with the same figures the form produces, so the bookings tab,
 * its details screen and the history screen can be checked against known values. Every test starts
 * signed in, and api reuses that session's token.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.BookingFormActivity;
import com.evlalin.minfulmachine.Activities.BookingHistoryActivity;
import com.evlalin.minfulmachine.Activities.BookingHistoryDetails;
import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.Activities.SelectVaccineActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CreateCustomer;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class BookingTest extends AppTestBase {

    private ApiService api;

    @Before
    public void signedIn() throws Exception {
        signIn("9000000001", "Asha");
        // Built from the token that signIn left in preferences, so calls made directly here run
        // under the same account as the screens.
        api = ApiUtils.getHeaderAPIService(new AppPreferences(RuntimeEnvironment.getApplication()).getUsertoken());
    }

    /**
     * Returns the id from the create response. The date uses the dd-MMM-yyyy form that the
     * add-camp screen also writes.
     */
    private String createCamp(String name) throws Exception {
        JsonObject camp = new JsonObject();
        camp.addProperty("camp_name", name);
        camp.addProperty("camp_venue", "Town Hall");
        camp.addProperty("camp_date", "20-Dec-2026");
        return api.CreateCamp(camp).execute().body().getId();
    }

    /**
     * Saves a booking without the form, using 1580 due and 175 collected. That is the same split
     * the form produces for a 1755 total, so the list and details screens can be checked against
     * these exact values.
     */
    private void book(String campId) throws Exception {
        CreateCustomer customer = new CreateCustomer();
        customer.setCamp(campId);
        customer.setCustomerName("Ravi Kumar");
        customer.setCustomerAddress("12 MG Road");
        customer.setCustomerMobile("9123456789");
        customer.setAmount("1580");
        customer.setCollectedAmount(175);
        customer.setProduct(Arrays.asList("vac-1", "vac-3"));
        api.saveCustomer(customer).execute();
    }

    private static View row(RecyclerView list, int position) {
        // Rows appear only after the list's request finishes. This waits for an adapter and a
        // bound holder at that position before reading its view.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        // Also works for the vaccine rows, since a CheckBox is a TextView and its label is read
        // the same way.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingWithTickedVaccinesSavesTotalsAndToken() throws Exception {
        String campId = createCamp("Pune Camp");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking the first camp row opens the booking form. nextActivity gives the intent that
        // would start it, which carries the chosen camp.
        row(main.findViewById(R.id.rv_camp), 0).performClick();
        BookingFormActivity form = start(BookingFormActivity.class, nextActivity(main));

        click(form.findViewById(R.id.vaccine_name));
        SelectVaccineActivity select = start(SelectVaccineActivity.class, nextActivity(form));
        RecyclerView vaccines = select.findViewById(R.id.rv_Vaccine);
        // Row 0 is Influenza at Rs 500. Row 2, ticked next, is Tetanus Toxoid at Rs 1255, as the
        // form text below confirms.
        assertEquals("Influenza 0.5 ml  ( Rs - 500)", text(row(vaccines, 0), R.id.checkbox));
        click(row(vaccines, 0).findViewById(R.id.checkbox));
        click(row(vaccines, 2).findViewById(R.id.checkbox));
        // A ticked row's holder, recycled for an unticked vaccine, shows that vaccine's box.
        RecyclerView.ViewHolder ticked = vaccines.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adapter = vaccines.getAdapter();
        adapter.bindViewHolder(ticked, 1);
        assertFalse(((CheckBox) ticked.itemView.findViewById(R.id.checkbox)).isChecked());
        // Rebinding the same holder to position 0 brings the tick back, so the ticked state
        // follows the position, not the view.
        adapter.bindViewHolder(ticked, 0);
        assertTrue(((CheckBox) ticked.itemView.findViewById(R.id.checkbox)).isChecked());
        click(select.findViewById(R.id.tv_select));
        // Pressing select closes the picker. Its result intent is kept as chosen so a second form
        // can be started later with the same vaccines.
        assertTrue(select.isFinishing());

        Intent chosen = nextActivity(select);
        form = start(BookingFormActivity.class, chosen);
        // 10% of 1755 is 175.5, truncated to 175; 1580 is left to pay.
        assertEquals("Total amount - 1755 (Token amount Rs 175)", text(form.getWindow().getDecorView(), R.id.amount));
        // Each chosen vaccine is followed by a line break and a comma, including the last one.
        assertEquals("Influenza Rs - 500\n, Tetanus Toxoid Rs - 1255\n, ", text(form.getWindow().getDecorView(), R.id.vaccine_name));
        ((CheckBox) form.findViewById(R.id.chkbox_tokenamount)).setChecked(true);
        // Ticking the token box fills in the collected line with the same 175 shown in the total
        // line.
        assertEquals("Rs - 175 is collected as token amount.", text(form.getWindow().getDecorView(), R.id.collected_amount));
        ((EditText) form.findViewById(R.id.et_name)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.et_address)).setText("12 MG Road");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("9123456789");
        click(form.findViewById(R.id.tv_save));
        // The save finishes asynchronously, so the success toast is the signal that the server can
        // be read.
        waitForToast("Booking Form saved successfully");

        JsonObject saved = server.customers().get(0);
        assertEquals(campId, saved.getAsJsonObject("camp").get("id").getAsString());
        assertEquals("Ravi Kumar", saved.get("customer_name").getAsString());
        assertEquals("12 MG Road", saved.get("customer_address").getAsString());
        assertEquals("9123456789", saved.get("customer_mobile").getAsString());
        // amount is the remaining 1580 sent as a string, while collected_amount is the numeric
        // token 175.
        assertEquals("1580", saved.get("amount").getAsString());
        assertEquals(175, saved.get("collected_amount").getAsInt());
        JsonArray product = saved.getAsJsonArray("product");
        // Rows 0 and 2 are saved as the product ids vac-1 and vac-3.
        assertEquals("[\"vac-1\",\"vac-3\"]", product.toString());
        Intent next = nextActivity(form);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This flag makes the main screen open on its bookings tab.
        assertTrue(next.getBooleanExtra("isBookingFormActivity", false));

        // With the token box unticked again, nothing is collected and the whole total is due.
        BookingFormActivity unticked = start(BookingFormActivity.class, chosen);
        CheckBox token = unticked.findViewById(R.id.chkbox_tokenamount);
        // Ticking and then unticking checks that clearing the box resets the values, not only that
        // the form starts unticked.
        token.setChecked(true);
        token.setChecked(false);
        click(unticked.findViewById(R.id.tv_save));
        // Waits for the second posted customer before reading it.
        waitFor(() -> server.customers().size() == 2);
        assertEquals("1755", server.customers().get(1).get("amount").getAsString());
        assertEquals(0, server.customers().get(1).get("collected_amount").getAsInt());
        assertEquals("", text(unticked.getWindow().getDecorView(), R.id.collected_amount));
    }

    @Test
    public void bookingsTabListsTheChosenCampsBookingsAndOpensDetails() throws Exception {
        // Only the first camp gets a booking, so the second one exists to show an empty list.
        book(createCamp("Pune Camp"));
        createCamp("Nagpur Camp");
        MainActivity main = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isBookingFormActivity", true));
        View booking = row(main.findViewById(R.id.rv_booking_history), 0);
        // The list shows the customer name in upper case.
        assertEquals("RAVI KUMAR", text(booking, R.id.customer_name));
        // Only the yyyy-MM-dd shape of the date is checked, not its value.
        assertTrue(text(booking, R.id.camp_date).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("Rs 1580", text(booking, R.id.amount));
        TextView wallet = main.findViewById(R.id.wallet_amt);
        // The wallet line loads separately from the list, so it is waited for on its own.
        waitFor(() -> wallet.getText().toString().equals("Current wallet amount is Rs 1000"));

        click(booking);
        BookingHistoryDetails details = start(BookingHistoryDetails.class, nextActivity(main));
        View screen = details.getWindow().getDecorView();
        assertEquals("Camp Name - Pune Camp", text(screen, R.id.camp_name));
        assertEquals("Name - RAVI KUMAR", text(screen, R.id.username));
        assertEquals("Address - 12 MG Road", text(screen, R.id.address));
        assertEquals("Mobile no - 9123456789", text(screen, R.id.mobile));
        assertEquals("Amount to be paid - Rs 1580", text(screen, R.id.show_total_amount));
        assertEquals("Token Amount : Rs 175", text(screen, R.id.token_amount));

        ((Spinner) main.findViewById(R.id.spn_select_camp)).setSelection(1);
        // Choosing the spinner's second camp, which has no bookings, hides the list and shows the
        // empty-history view.
        waitFor(() -> main.findViewById(R.id.nohistory).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rv_booking_history).getVisibility());
    }

    @Test
    public void bookingHistoryScreenListsTheCampsBookings() throws Exception {
        book(createCamp("Pune Camp"));
        // Started with no extras, the history screen still lists the only camp's booking.
        BookingHistoryActivity history = Robolectric.setupActivity(BookingHistoryActivity.class);
        View booking = row(history.findViewById(R.id.rv_booking_history), 0);
        assertEquals("RAVI KUMAR", text(booking, R.id.customer_name));
        assertEquals("Rs 1580", text(booking, R.id.amount));
    }
}
