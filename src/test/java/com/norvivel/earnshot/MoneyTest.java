/*
 * Checks Dashboard's money screens against BackendServer: the package list and buying a pack, the
 * deposit form with its payment numbers, copy button and request, and the withdraw form with its
 * checks and request. The form tests walk the checks in the order the app applies them, filling
 * one more field per step. They end by confirming that the server recorded nothing where a check
 * should have stopped the request.
 */
package com.norvivel.earnshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MoneyTest extends AppTest {
    static View row(Dashboard d, int position) throws InterruptedException {
        // The list is filled from a request, so the adapter is awaited first. A null convertView
        // asks the adapter for a new row rather than a recycled one.
        await(() -> d.invest_list.getAdapter() != null);
        return d.invest_list.getAdapter().getView(position, null, d.invest_list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void fill(Dashboard d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void packagesListRowsAndBackHidesThem() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_invest);
        assertTrue(shown(d, R.id.lay_invest));
        assertFalse(shown(d, R.id.lay_content));
        // Rows follow the server's package order: 0 Start, 1 Silver, 2 Gold, 3 Diamond.
        View start = row(d, 0), silver = row(d, 1);
        assertEquals(4, d.invest_list.getAdapter().getCount());
        assertEquals("Silver", text(silver, R.id.tv_package_name));
        assertEquals(Color.parseColor("#BFC1C2"), ((TextView) silver.findViewById(R.id.tv_package_name)).getCurrentTextColor());
        assertEquals("\u09f3 1000", text(silver, R.id.tv_price));
        assertEquals("Ads: 20/day", text(silver, R.id.tv_ads_limit));
        assertEquals("90 Days", text(silver, R.id.tv_days));
        // Silver is the KARIMA user's current pack, so its button reads Activated and is disabled,
        // while the Start row stays buyable.
        assertEquals("Activated", text(silver, R.id.btn_buy));
        assertFalse(silver.findViewById(R.id.btn_buy).isEnabled());
        assertEquals("BUY PACKAGE", text(start, R.id.btn_buy));
        assertTrue(start.findViewById(R.id.btn_buy).isEnabled());

        click(d, R.id.btn_invest_back);
        assertTrue(shown(d, R.id.lay_content));
        assertFalse(shown(d, R.id.lay_invest));
    }

    @Test
    public void buyingAPackLowersTheBalanceAndReloadsTheUser() throws Exception {
        // RAHIM starts with no pack and a 1200 balance, so the 500 Start pack is affordable. The
        // server ends at 1200 - 500 = 700, and adlimit becomes Start's 10 ads a day.
        Dashboard d = dashboard(RAHIM);
        click(d, R.id.btn_invest);
        row(d, 0).findViewById(R.id.btn_buy).performClick();
        assertEquals("Want to Buy this Pack for BDT 500 ?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Both conditions are awaited together. The pack purchase does not touch the balance on
        // the server, so the lower balance and the reloaded pack come from separate requests.
        await(() -> server.userByToken(RAHIM).balance == 700 && prefs.getString("pack", "").equals("Start"));
        assertEquals(10, server.userByToken(RAHIM).adlimit);
        assertEquals(10, prefs.getInt("limit", 0));
        // showedToast searches every toast shown, since a later toast may have replaced this
        // message.
        assertTrue(ShadowToast.showedToast("Package activated successfully"));
        assertTrue(shown(d, R.id.lay_content));
        assertFalse(shown(d, R.id.lay_invest));
    }

    @Test
    public void buyingWithoutEnoughBalanceOpensDepositAndAnActivePackWarns() throws Exception {
        Dashboard d = dashboard(RAHIM);
        click(d, R.id.btn_invest);
        // Row 2 is Gold at 2500, more than RAHIM's 1200. The yes answer therefore leads to a toast
        // and the deposit screen, and the server pack stays "no".
        row(d, 2).findViewById(R.id.btn_buy).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Not Enough Balance", toast());
        assertTrue(shown(d, R.id.lay_deposit));
        assertFalse(shown(d, R.id.lay_invest));
        assertEquals("no", server.userByToken(RAHIM).pack);

        // A second Dashboard signed in as KARIMA. With an active pack, tapping buy shows a
        // different warning instead of the price question.
        Dashboard active = dashboard(KARIMA);
        click(active, R.id.btn_invest);
        row(active, 2).findViewById(R.id.btn_buy).performClick();
        assertTrue(dialogMessage().startsWith("\u0986\u0997\u09c7\u09b0 \u09aa\u09cd\u09af\u09be\u0995\u09c7\u099c"));
    }

    @Test
    public void depositShowsNumbersCopiesAndSendsTheRequest() throws Exception {
        // Emptied before the screen loads, so the Nagad block must stay hidden while bKash still
        // shows.
        server.nagad = "";
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_diposit);
        assertTrue(shown(d, R.id.lay_deposit));
        assertEquals("Karima Begum", AppTest.text(d, R.id.et_name));
        // The numbers come from their own request, and the label only has to end with the server's
        // number.
        await(() -> AppTest.text(d, R.id.tv_bkash).endsWith(server.bkash));
        assertFalse(shown(d, R.id.lay_nagad));
        click(d, R.id.btn_copy_bkash);
        assertEquals(server.bkash, d.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("\u0995\u09aa\u09bf \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7", toast());

        fill(d, R.id.et_amount, "200");
        fill(d, R.id.et_payment_number, "01900000009");
        fill(d, R.id.et_trx_id, "TX42");
        ((Spinner) d.findViewById(R.id.sp_payment_type)).setSelection(1);
        // Spinner position 1 is sent as "Bkash". user_id "2" comes from the id saved at user load,
        // not from the form.
        click(d, R.id.btn_dp_submit);
        // The amount field emptying is the sign that the success answer has been handled.
        await(() -> AppTest.text(d, R.id.et_amount).isEmpty());
        assertEquals("success! Please Wait for the Confirmation", toast());
        // The server stores only the listed fields, so this equality proves their values, not that
        // nothing else was sent.
        assertEquals(Map.of("name", "Karima Begum", "user_id", "2", "amount", "200", "payment_type", "Bkash",
                "payment_number", "01900000009", "trx", "TX42"), server.deposits.get(0));
    }

    @Test
    public void depositFormChecksEachFieldAndTheMinimum() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_diposit);
        // The name is prefilled from the user, so it is cleared here to reach the first check.
        fill(d, R.id.et_name, "");
        click(d, R.id.btn_dp_submit);
        assertEquals("Enter Your Name", toast());
        fill(d, R.id.et_name, "Karima");
        click(d, R.id.btn_dp_submit);
        assertEquals("Enter Amount", toast());
        // 99 passes the Enter Amount check, which only tests emptiness. The 100 minimum is applied
        // last, after the payment method.
        fill(d, R.id.et_amount, "99");
        click(d, R.id.btn_dp_submit);
        assertEquals("Enter Your Bkash/Nagad Number", toast());
        fill(d, R.id.et_payment_number, "01900000009");
        click(d, R.id.btn_dp_submit);
        assertEquals("Please Enter Transaction Number", toast());
        fill(d, R.id.et_trx_id, "TX1");
        click(d, R.id.btn_dp_submit);
        assertEquals("Please Select payment Method", toast());
        ((Spinner) d.findViewById(R.id.sp_payment_type)).setSelection(2);
        // Position 2 is a selected method, so the only failure left is 99 being under the minimum.
        click(d, R.id.btn_dp_submit);
        assertEquals("Minimum Deposit 100 BDT", toast());
        // settle stands in for a wait, since the expected outcome is that no deposit reaches the
        // server.
        settle();
        assertTrue(server.deposits.isEmpty());
    }

    @Test
    public void withdrawSendsTheRequestAndLowersTheBalance() throws Exception {
        Dashboard d = dashboard(KARIMA);
        server.userByToken(KARIMA).balance = 1000; // a deposit approved since the balance was saved
        click(d, R.id.btn_withdraw);
        assertTrue(shown(d, R.id.lay_withdraw));
        // Fake time lets the screen's posted work run, and later the spinner's selection callback,
        // before the hint is read.
        later(100);
        ((Spinner) d.findViewById(R.id.sp_withdraw)).setSelection(1);
        later(100);
        assertEquals("Enter Bkash Number", ((EditText) d.findViewById(R.id.ed_with_account_number)).getHint().toString());
        fill(d, R.id.ed_with_account_number, "01900000009");
        fill(d, R.id.ed_with_amount, "600");
        click(d, R.id.btn_withdraw_submit);
        answer(AlertDialog.BUTTON_POSITIVE);
        // From 1000, a 600 withdrawal is expected to leave 390. So 610 leaves the server balance,
        // 10 more than the amount.
        await(() -> server.userByToken(KARIMA).balance == 390);
        // current_balance is "800", the saved balance, not the server's 1000, so the app sends its
        // stored figure.
        assertEquals(Map.of("user_id", "2", "name", "Karima Begum", "amount", "600", "current_balance", "800",
                "payment_type", "Bkash", "payment_number", "01900000009"), server.withdrawals.get(0));
        assertTrue(shown(d, R.id.lay_content));
    }

    @Test
    public void withdrawFormChecksMinimumAndBalance() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_withdraw);
        click(d, R.id.btn_withdraw_submit);
        assertEquals("Please Enter Account Number", toast());
        fill(d, R.id.ed_with_account_number, "01900000009");
        click(d, R.id.btn_withdraw_submit);
        assertEquals("Please Enter Amount", toast());
        // 480 is not empty, so it passes until the 500 minimum is checked after the payment
        // method.
        fill(d, R.id.ed_with_amount, "480");
        click(d, R.id.btn_withdraw_submit);
        assertEquals("Please Select Payment Method", toast());
        ((Spinner) d.findViewById(R.id.sp_withdraw)).setSelection(2);
        click(d, R.id.btn_withdraw_submit);
        assertEquals("Minimum Withdraw 500 BDT", toast());
        // Against the saved 800, 791 is refused and 790 accepted. This fits the same 10 on top of
        // the amount seen in the withdraw test: 790 + 10 = 800.
        fill(d, R.id.ed_with_amount, "791");
        click(d, R.id.btn_withdraw_submit);
        assertEquals("Not Enough Balance", toast());
        fill(d, R.id.ed_with_amount, "790");
        click(d, R.id.btn_withdraw_submit);
        // Passing every check only opens the confirm dialog, which shows the balance. Nothing is
        // sent until its positive button is pressed, so the server list stays empty.
        assertTrue(dialogMessage().contains("800"));
        settle();
        assertTrue(server.withdrawals.isEmpty());
    }
}
