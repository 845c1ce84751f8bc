/*
 * Checks WorkActivity, opened with the intent Dashboard builds for btn_work. The tests cover its
 * ad counters, earning with a rewarded or an interstitial ad, the daily limit, the balance tap
 * with its failure path, and back. Both ad paths expect the server balance to rise by 4 and the
 * remaining ad count to drop by 1.
 */
package com.norvivel.earnshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

public class WorkActivityTest extends AppTest {

    /** Opens WorkActivity as btn_work does, once Dashboard has loaded the user. */
    WorkActivity work() throws InterruptedException {
        Dashboard d = dashboard(KARIMA);
        click(d, R.id.btn_work);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch started activities, so WorkActivity is built by hand from
        // the recorded intent, carrying whatever extras Dashboard put in it.
        return Robolectric.buildActivity(WorkActivity.class, next).setup().get();
    }

    @Test
    public void countersShowLimitAndAdsDoneToday() throws Exception {
        server.userByToken(KARIMA).adlimit = 17;
        WorkActivity w = work();
        assertEquals("Karima Begum", text(w, R.id.ttv_name));
        // tv_limit shows the pack's 20, and tv_done is 20 - 17 = 3 ads already used today.
        assertEquals("20", text(w, R.id.tv_limit));
        assertEquals("3", text(w, R.id.tv_done));
    }

    @Test
    public void rewardedAdEarnsFourAndCountsTheAd() throws Exception {
        WorkActivity w = work();
        server.userByToken(KARIMA).balance = 900; // a deposit approved since the balance was saved
        click(w, R.id.btn_show);
        assertEquals("Please Wait", text(w, R.id.btn_show));
        assertFalse(w.btn_show.isEnabled());
        // The saved balance becomes 904, not 800 + 4, so the app stores a balance taken from the
        // server, which had 900.
        await(() -> text(w, R.id.tv_done).equals("1") && prefs.getInt("balance", 0) == 904);
        assertEquals(904, server.userByToken(KARIMA).balance);
        assertEquals(19, server.userByToken(KARIMA).adlimit);
        // After 15 s of fake time, the button is usable again.
        later(15000);
        assertTrue(w.btn_show.isEnabled());
        assertEquals("Start Earning", text(w, R.id.btn_show));
    }

    @Test
    public void interstitialEarnsWhenNoRewardedAdIsReady() throws Exception {
        WorkActivity w = work();
        // Clearing the rewarded ad forces the interstitial branch.
        w.rewardedAd = null;
        click(w, R.id.btn_show);
        await(() -> text(w, R.id.tv_done).equals("1") && prefs.getInt("balance", 0) == 804);
        assertEquals(804, server.userByToken(KARIMA).balance);
        assertEquals(19, server.userByToken(KARIMA).adlimit);
    }

    @Test
    public void noAdsLeftToastsAndSendsNothing() throws Exception {
        // Zero remaining ads are set before WorkActivity loads. The click is refused on the
        // device, and settle confirms that no balance change reaches the server.
        server.userByToken(KARIMA).adlimit = 0;
        WorkActivity w = work();
        click(w, R.id.btn_show);
        assertEquals("Ads Limit Reached", toast());
        assertTrue(w.btn_show.isEnabled());
        settle();
        assertEquals(800, server.userByToken(KARIMA).balance);
    }

    @Test
    public void balanceTapShowsBalanceForThreeSeconds() throws Exception {
        WorkActivity w = work();
        server.userByToken(KARIMA).balance = 950;
        click(w, R.id.ttv_balance);
        await(() -> text(w, R.id.ttv_balance).equals("950 BDT"));
        assertEquals(950, prefs.getInt("balance", 0));
        later(3000);
        assertEquals("Tap to Balance", text(w, R.id.ttv_balance));

        // a server that answers with an error text in place of the balance
        server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 8787), 0);
        failing.createContext("/", ex -> {
            // A 200 answer whose body is not a number. The app must report a parsing error and
            // keep both the label and the saved 950.
            byte[] body = "Database error".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            click(w, R.id.ttv_balance);
            await(() -> "Parsing error".equals(toast()));
            assertEquals("Tap to Balance", text(w, R.id.ttv_balance));
            assertEquals(950, prefs.getInt("balance", 0));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        WorkActivity w = work();
        w.onBackPressed();
        assertTrue(w.isFinishing());
    }
}
