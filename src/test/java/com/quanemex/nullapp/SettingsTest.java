/*
 * Tests the settings screen. The reminder spinner and the keystore checkbox write to shared
 * preferences. Logout shows only while the site accepts the token, and it wipes the token. The
 * F.A.Q., About and options-menu entries open their screens.
 */
package com.quanemex.nullapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    SettingsActivity settings() {
        return (SettingsActivity) StartApp.start(new Intent(app, SettingsActivity.class));
    }

    @Test
    public void theReminderSpinnerStoresThirtyOrNone() {
        final SettingsActivity settings = settings();
        // Opening the screen alone stores the default of 30 minutes.
        StartApp.waitFor(() -> prefs().getInt(MainActivity.ReminderTime, -1) == 30);
        settings.spinner_reminderTimer.setSelection(1);
        StartApp.waitFor(() -> prefs().getInt(MainActivity.ReminderTime, -1) == 0);

        // A freshly opened screen shows the stored 0 as No Reminder.
        assertEquals("No Reminder", settings().spinner_reminderTimer.getSelectedItem());
    }

    @Test
    public void theKeystoreCheckboxSwitchesItsSetting() {
        SettingsActivity settings = settings();
        // A plain token is stored first, so the switch can be seen replacing it with DEAD.
        prefs().edit().putString(MainActivity.AccessToken, "a-token").commit();
        click(settings, "Keep the login in the keystore");
        assertTrue(prefs().getBoolean(MainActivity.KeystoreUsage, false));
        assertEquals("DEAD", prefs().getString(MainActivity.AccessToken, null));

        click(settings, "Keep the login in the keystore");
        // A second click turns the setting off again; reading with a default of true shows the key
        // was written false.
        assertFalse(prefs().getBoolean(MainActivity.KeystoreUsage, true));
    }

    @Test
    public void logoutShowsOnlyWhileTheTokenIsValid() throws Exception {
        login(RAVI, RAVI_PASSWORD, true);
        final ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        StartApp.waitFor(() -> settings.get().btn_logout.getVisibility() == View.VISIBLE);

        // A new site has issued no token: the same one is no longer valid.
        site.stop();
        // Starting a new host also points DOMAIN at the new site, which rejects the old token.
        site = StartApp.startHost();
        // Restarting makes the screen check the token again, and this time it is refused.
        settings.pause().stop().restart().resume();
        StartApp.waitFor(() -> settings.get().btn_logout.getVisibility() == View.GONE);
    }

    @Test
    public void logoutWipesTheTokensAndOpensLogin() {
        login(RAVI, RAVI_PASSWORD, true);
        final SettingsActivity settings = settings();
        StartApp.waitFor(() -> settings.btn_logout.getVisibility() == View.VISIBLE);
        // Logout sets every token slot to DEAD and remember-me to no, clears the static and opens
        // login.
        click(settings, "Logout");

        assertNull(MainActivity.access_token_value);
        assertEquals("DEAD", prefs().getString(MainActivity.AccessToken, null));
        assertEquals("DEAD", prefs().getString(MainActivity.Keystore_AccessToken, null));
        assertEquals("no", prefs().getString(MainActivity.RememberMe, null));
        assertEquals(LoginActivity.class.getName(), StartApp.next(settings).getComponent().getClassName());
    }

    @Test
    public void faqAndAboutOpenTheirScreens() {
        SettingsActivity settings = settings();
        click(settings, "F.A.Q.");
        assertTrue(StartApp.start(StartApp.next(settings)) instanceof FAQActivity);
        click(settings, "About");
        assertTrue(StartApp.start(StartApp.next(settings)) instanceof AboutAppActivity);
    }

    @Test
    public void theOptionsMenuOpensSettingsFromEveryScreen() {
        UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        // Covers the list, an event screen, login and main.
        Activity[] screens = {upcoming, open(upcoming, "Web Security Meetup"),
                StartApp.start(new Intent(app, LoginActivity.class)),
                Robolectric.buildActivity(MainActivity.class).setup().get()};
        for (Activity screen : screens) {
            // Drains the activity that the screen has already started, such as main's forward to
            // the list, so that the next one read is the one the menu starts.
            StartApp.next(screen);
            assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_settings));
            assertEquals(SettingsActivity.class.getName(), StartApp.next(screen).getComponent().getClassName());
        }
    }
}
