/*
 * Tests QuizRead's balance, UPI and transaction flows against HostTest's server, with the user id
 * stored in PreferencesStore first. Ids 101, 102, 103 and 999 give a balance over the minimum, a
 * balance under it, a user with no transactions and an unknown user.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlanex.gsebstd10science.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testing.HostTest;
import ui.PreferencesStore;

public class QuizReadTest extends HostTest {
    /**
     * Stores the id, opens the screen and taps balance. It then waits until the button turns
     * disabled or a toast appears, whichever the reply leads to.
     */
    private QuizRead checkBalance(int id) throws Exception {
        new PreferencesStore(context).setId(id);
        QuizRead activity = Robolectric.buildActivity(QuizRead.class).setup().get();
        activity.findViewById(R.id.balance_button).performClick();
        waitUntil(() -> !activity.findViewById(R.id.balance_button).isEnabled() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void balanceOverTheMinimumLetsTheUserSubmitUpiAndSeeTransactions() throws Exception {
        QuizRead activity = checkBalance(101);
        assertEquals("\u20b91250", ((TextView) activity.findViewById(R.id.balance_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upi_input).getVisibility());

        ((EditText) activity.findViewById(R.id.upi_input)).setText("asha@okbank");
        activity.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> toastIs("UPI ID asha@okbank saved for withdrawal"));
        // After a saved submission the submit button stays disabled.
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());

        activity.findViewById(R.id.transaction_button).performClick();
        TextView transactions = activity.findViewById(R.id.transaction_text);
        waitUntil(() -> transactions.getVisibility() == View.VISIBLE);
        assertEquals("12 Nov: Rs 1000 paid to asha@okbank", transactions.getText().toString());
    }

    @Test
    public void balanceUnderTheMinimumOrUnknownUserShowsNoWithdrawal() throws Exception {
        QuizRead activity = checkBalance(102);
        // No wait is needed here, because checkBalance has already waited for this toast.
        assertTrue(toastIs("Minimum withdrawal amount: \u20b9 1000 required."));
        assertEquals(View.GONE, activity.findViewById(R.id.upi_input).getVisibility());

        // Opens a fresh screen for the unknown id. Its toast comes after the earlier one, so the
        // test waits for it.
        checkBalance(999);
        waitUntil(() -> toastIs("User not found"));
    }

    @Test
    public void upiFormatIsCheckedAndNoTransactionsSaySo() throws Exception {
        QuizRead activity = checkBalance(103);
        for (String upi : new String[]{"meera", "m@bank1", "a@bank", "meera@b"}) {
            ((EditText) activity.findViewById(R.id.upi_input)).setText(upi);
            activity.findViewById(R.id.submit_button).performClick();
            // Checked right after the click with no wait, so the format check runs immediately,
            // before any request is made.
            assertTrue(upi, toastIs("Invalid UPI ID format"));
        }
        activity.findViewById(R.id.transaction_button).performClick();
        TextView transactions = activity.findViewById(R.id.transaction_text);
        waitUntil(() -> transactions.getVisibility() == View.VISIBLE);
        assertEquals("No Transaction Found", transactions.getText().toString());
    }
}
