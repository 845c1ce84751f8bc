/*
 * Checks the login screen against BackendServer. A saved token skips straight to Dashboard, and
 * without one the form opens. A right mobile and password pair stores the token and the firstlogin
 * flag. Empty fields or a wrong pair keep the user on the screen with a toast.
 */
package com.norvivel.earnshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsLoginFormWithoutToken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_mobile).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void launchWithSavedTokenOpensDashboard() {
        // Any non-empty token is enough: MainActivity never asks the server whether it is valid.
        prefs.edit().putString("token", "tok-karima-9c1d").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Dashboard.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSavesTokenAndOpensDashboard() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("01700000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("rahim123");
        // A plain performClick. await then idles the looper until the login answer has been
        // handled.
        activity.findViewById(R.id.btn_login).performClick();
        await(activity::isFinishing);
        assertEquals("tok-rahim-7f3a", prefs.getString("token", ""));
        assertEquals("yes", prefs.getString("firstlogin", ""));
        assertEquals(Dashboard.class.getName(), started(activity));
    }

    @Test
    public void loginRefusesEmptyFieldOrWrongPair() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empty fields are refused before any request, so each toast is checked straight after the
        // click.
        click(activity, R.id.btn_login);
        assertEquals("Enter Mobile Number", toast());
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("01700000001");
        click(activity, R.id.btn_login);
        assertEquals("Enter Password", toast());
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        click(activity, R.id.btn_login);
        // The wrong pair does reach the server, and the server's error message is shown as sent.
        // The token stays empty and the screen stays open.
        await(() -> "Wrong mobile number or password".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals("", prefs.getString("token", ""));
    }
}
