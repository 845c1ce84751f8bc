/*
 * Checks Dashboard against the live BackendServer. The tests cover the session check and its
 * redirect to login, and loading the user into views and preferences. They also cover the side
 * screens with their back buttons, the scrolling notice, the timed cover loop, the balance tap and
 * the double-press exit. Most tests sign in with the KARIMA token, whose seeded user has a Silver
 * pack, an 800 balance and an account created ten days before the server started.
 */
package com.norvivel.earnshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DashboardTest extends AppTest {
    @Test
    public void sessionCheckSendsUnknownOrMissingTokenToLogin() throws Exception {
        // With no token at all, the redirect happens during setup, so no waiting is needed.
        Dashboard none = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(none));
        assertTrue(none.isFinishing());

        prefs.edit().putString("token", "gone").putString("name", "Old").apply();
        Dashboard unknown = Robolectric.buildActivity(Dashboard.class).setup().get();
        // An unknown token needs a round trip. The server's check answers "Not Found", after which
        // the whole preference file is expected to be cleared, including the unrelated name entry.
        await(unknown::isFinishing);
        assertEquals("Please Login Again", toast());
        assertEquals(MainActivity.class.getName(), started(unknown));
        assertTrue(prefs.getAll().isEmpty());

        // right after login the check is skipped once
        prefs.edit().putString("token", "gone").putString("firstlogin", "yes").apply();
        Dashboard first = Robolectric.buildActivity(Dashboard.class).setup().get();
        later(500);
        assertFalse(first.isFinishing());
        assertEquals("no", prefs.getString("firstlogin", ""));
    }

    @Test
    public void userLoadFillsHomeAndPreferences() throws Exception {
        Dashboard d = dashboard(KARIMA);
        assertEquals("Karima Begum", text(d, R.id.ttv_name));
        assertTrue(shown(d, R.id.ttv_balance));
        assertEquals("Welcome Karima Begum", toast());
        assertEquals("2", prefs.getString("id", ""));
        assertEquals(800, prefs.getInt("balance", 0));
        assertEquals("Silver", prefs.getString("pack", ""));
        // The user answer carries no limit field, and WorkActivityTest shows limit and adlimit as
        // separate values. Here both are 20 only because of the seeding.
        assertEquals(20, prefs.getInt("limit", 0));
        assertEquals(20, prefs.getInt("adlimit", 0));
        // The test pins 79 days left for a 90-day pack on an account created ten days before the
        // server started.
        assertEquals(79, d.daysleft);
    }

    @Test
    public void profileShowsInfoAndBackReturnsHome() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_profile);
        assertTrue(shown(d, R.id.lay_info));
        assertFalse(shown(d, R.id.lay_content));
        String info = text(d, R.id.tv_info);
        for (String part : new String[]{"Karima Begum", "01700000002", "Silver", "Ads Limit: 20", "Valid For : 79 Days",
                server.userByToken(KARIMA).createdAt}) {
            assertTrue(info, info.contains(part));
        }
        click(d, R.id.btn_info_back);
        assertTrue(shown(d, R.id.lay_content));
        assertFalse(shown(d, R.id.lay_info));
    }

    @Test
    public void logoutAsksAndClearsOnYes() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_logout);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isFinishing());
        assertEquals(KARIMA, prefs.getString("token", ""));

        click(d, R.id.btn_logout);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), started(d));
    }

    @Test
    public void scrollingNoticeRunsAndHidesWhenEmpty() throws Exception {
        Dashboard d = dashboard(KARIMA);
        // The notice needs its own wait after the user has loaded. Its text only has to end with
        // the server's, so a prefix is allowed.
        await(() -> shown(d, R.id.marqueeText));
        assertTrue(text(d, R.id.marqueeText).endsWith(server.scrollText));
        int before = d.marqueeText.getScrollX();
        // 100 ms of fake time spans several 16 ms frames, so the scroll position must have moved.
        later(100);
        assertNotEquals(before, d.marqueeText.getScrollX());

        // The second Dashboard loads against the emptied text. settle stands in for a condition
        // because the expected result is that nothing becomes visible.
        server.scrollText = "";
        Dashboard empty = dashboard(KARIMA);
        settle();
        assertFalse(shown(empty, R.id.marqueeText));
    }

    @Test
    public void coversLoopEachForItsDurationUntilTheScreenCloses() throws Exception {
        prefs.edit().putString("token", KARIMA).apply();
        ActivityController<Dashboard> screen = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard d = screen.get();
        // The seeded covers last 5 s and 4 s. The index goes from 1 to 0 after 5 s and back to 1
        // after 4 s, so the test expects currentIndex to name the next cover while the shown one's
        // duration runs.
        await(() -> d.coverList.size() == 2);
        assertEquals(1, d.currentIndex);
        await(() -> d.img_cover.getDrawable() != null);
        later(5000);
        assertEquals(0, d.currentIndex);
        later(4000);
        assertEquals(1, d.currentIndex);
        // A further 5 s after destroy leaves the index at 1, so the loop's pending task must be
        // gone once the screen closes.
        screen.destroy();
        later(5000);
        assertEquals(1, d.currentIndex);
    }

    @Test
    public void balanceTapShowsBalanceForThreeSeconds() throws Exception {
        Dashboard d = dashboard(KARIMA);
        // The balance is changed after loading, so 950 can only come from a fresh balance request
        // made by the tap, not from preferences.
        server.userByToken(KARIMA).balance = 950;
        click(d, R.id.ttv_balance);
        await(() -> text(d, R.id.ttv_balance).equals("950 BDT"));
        // The label reverts after 3000 ms of fake time.
        later(3000);
        assertEquals("Tap to Balance", text(d, R.id.ttv_balance));
    }

    @Test
    public void termsScreenShowsTermsAndBackReturnsHome() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_condition);
        assertTrue(shown(d, R.id.lay_condition));
        assertEquals(d.getString(R.string.terms_text), text(d, R.id.tv_terms));
        click(d, R.id.btn_con_back);
        assertTrue(shown(d, R.id.lay_content));
        assertFalse(shown(d, R.id.lay_condition));
    }

    @Test
    public void contactOpensWhatsappOrToasts() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_contact);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Coming Soon!", toast());
        click(d, R.id.btn_contact);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Robolectric does not open the link, so the intent is only checked for a VIEW action and
        // the expected link prefix.
        Intent whatsapp = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertTrue(whatsapp.getDataString().startsWith("https://wa.me/"));
    }

    @Test
    public void lotteryBonusAndRecentToast() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_lottery);
        assertEquals("Coming Soon!!!", toast());
        click(d, R.id.btn_bonus);
        assertEquals("No Bonus Found at this time", toast());
        click(d, R.id.btn_recent);
        assertEquals("We are working on this!", toast());
    }

    @Test
    public void backReturnsHomeThenExitsOnSecondPress() throws Exception {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_condition);
        d.onBackPressed();
        assertTrue(shown(d, R.id.lay_content));

        // From home, the first press only shows a toast and the screen stays open.
        d.onBackPressed();
        assertEquals("Press Back Again to Exit", toast());
        assertFalse(d.isFinishing());
        // 1600 ms is past the exit window, so the third press counts as a new first press. Only
        // the fourth, right after it, closes the screen.
        later(1600);
        d.onBackPressed();
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }
}
