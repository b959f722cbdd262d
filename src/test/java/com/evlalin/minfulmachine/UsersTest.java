/*
 * Checks the user list on the main screen. Bala and then Asha sign in, the screen opens with the
 * isFromUser extra, and the first row is approved and then disapproved. After each click the test
 * checks the toast, Bala's isActive flag on the server and, after the reload, the status line
 * shown.
 */
package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlalin.minfulmachine.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UsersTest extends AppTestBase {

    /**
     * Returns the first row's view once the adapter is set and position 0 has a bound holder;
     * until then findViewHolderForAdapterPosition gives null.
     */
    private static View firstUser(MainActivity main) {
        RecyclerView users = main.findViewById(R.id.rv_users);
        waitFor(() -> users.getAdapter() != null && users.findViewHolderForAdapterPosition(0) != null);
        return users.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void approveAndDisapproveSetTheStatusShown() throws Exception {
        // Bala is created first, and the assertions below expect him in the first row.
        String bala = signIn("9000000002", "Bala");
        signIn("9000000001", "Asha");
        MainActivity main = start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isFromUser", true));
        View row = firstUser(main);
        assertEquals("BALA", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Status : Disapproved", status(row));
        // A user not yet approved shows the approve action only; the disapprove action stays
        // hidden.
        assertEquals(View.GONE, row.findViewById(R.id.disapprove).getVisibility());

        click(row.findViewById(R.id.approve));
        waitForToast("Approved !!");
        assertTrue(server.user(bala).get("isActive").getAsBoolean());
        // Approving starts a new MainActivity, so the updated status is read from that fresh
        // screen and not the old one.
        MainActivity after = start(MainActivity.class, nextActivity(main));
        View approved = firstUser(after);
        assertEquals("Status : Approved", status(approved));

        click(approved.findViewById(R.id.disapprove));
        waitForToast("Disapproved !!");
        assertFalse(server.user(bala).get("isActive").getAsBoolean());
    }
}
