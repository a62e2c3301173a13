/*
 * Checks where login puts the token: in the static MainActivity.access_token_value for the running
 * process and, depending on remember-me and the keystore setting, in shared preferences either
 * plain or encrypted. The tests end a process by nulling the static and relaunching, which shows
 * what is restored from storage. "DEAD" is what the app leaves in a preference in place of a wiped
 * token.
 */
package com.quanemex.nullapp;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, and the remembered token at the next start. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginKeepsTheTokenSavesRememberMeAndOpensMain() {
        MainActivity main = login(RAVI, RAVI_PASSWORD, true);

        assertNotNull(MainActivity.access_token_value);
        assertEquals(MainActivity.access_token_value, prefs().getString(MainActivity.AccessToken, null));
        assertEquals("yes", prefs().getString(MainActivity.RememberMe, null));
        assertEquals(UpcomingActivity.class.getName(), StartApp.next(main).getComponent().getClassName());
    }

    @Test
    public void shortInputAndAWrongPasswordShowTheirErrors() {
        LoginActivity login = (LoginActivity) StartApp.start(new Intent(app, LoginActivity.class));
        // A one-letter email fails the local check before any request is sent, so the toast is
        // there at once with no waiting.
        login.txtEmail.setText("a");
        login.txtPassword.setText(RAVI_PASSWORD);
        click(login, "Login");
        assertEquals("Enter valid Username & Password", ShadowToast.getTextOfLatestToast());

        login.txtEmail.setText(RAVI);
        login.txtPassword.setText("wrong-password");
        click(login, "Login");
        // A wrong password reaches the site, which refuses it. Volley's auth failure name is
        // toasted, nothing is started and no token is kept.
        waitForToast("com.android.volley.AuthFailureError");
        assertNull(StartApp.next(login));
        assertNull(MainActivity.access_token_value);
    }

    @Test
    public void skipOpensMainAndRegisterOpensRegistration() {
        LoginActivity login = (LoginActivity) StartApp.start(new Intent(app, LoginActivity.class));
        click(login, "Register");
        assertEquals(RegistrationActivity.class.getName(), StartApp.next(login).getComponent().getClassName());
        // Skip opens MainActivity without logging in.
        click(login, "Skip");
        assertEquals(MainActivity.class.getName(), StartApp.next(login).getComponent().getClassName());
    }

    @Test
    public void withoutRememberMeLeavingTheListWipesTheToken() {
        ActivityController<UpcomingActivity> list = upcoming(login(RAVI, RAVI_PASSWORD, false));
        // recreate destroys and rebuilds the activity, yet the token must survive it, unlike the
        // final destroy below.
        list.recreate();   // turning the device keeps the token
        assertNotNull(MainActivity.access_token_value);
        assertEquals(MainActivity.access_token_value, prefs().getString(MainActivity.AccessToken, null));

        // A final destroy without remember-me wipes both the static and the stored token, so the
        // next launch stays signed out.
        list.pause().stop().destroy();
        assertNull(MainActivity.access_token_value);
        assertEquals("DEAD", prefs().getString(MainActivity.AccessToken, null));
        StartApp.launch();
        assertNull(MainActivity.access_token_value);
    }

    @Test
    public void aRememberedTokenIsRestoredAtTheNextStart() {
        ActivityController<UpcomingActivity> list = upcoming(login(RAVI, RAVI_PASSWORD, true));
        String token = MainActivity.access_token_value;
        list.pause().stop().destroy();
        MainActivity.access_token_value = null;   // the process is gone

        // The relaunch reads the remembered token back, and with it loads Ravi's registrations,
        // which include event 101.
        final UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        assertEquals(token, MainActivity.access_token_value);
        StartApp.waitFor(() -> upcoming.arrayList_all_userRegisteredEvents.contains(101));
    }

    @Test
    public void withTheKeystoreOnTheTokenIsStoredOnlyEncryptedAndRestoredDecrypted() {
        SettingsActivity settings = (SettingsActivity) StartApp.start(new Intent(app, SettingsActivity.class));
        click(settings, "Keep the login in the keystore");
        login(ASHA, ASHA_PASSWORD, true);
        String token = MainActivity.access_token_value;

        String stored = prefs().getString(MainActivity.Keystore_AccessToken, "");
        // The stored value must be at least 300 characters of Base64 text and must not contain the
        // token in plain form.
        assertTrue(stored.matches("(?s)[A-Za-z0-9+/=\\n]{300,}"));
        assertFalse(stored.contains(token));
        // With the keystore on, the plain preference holds DEAD instead of the token.
        assertEquals("DEAD", prefs().getString(MainActivity.AccessToken, null));

        MainActivity.access_token_value = null;   // the process is gone
        StartApp.launch();
        assertEquals(token, MainActivity.access_token_value);
        // After the restart, the decrypted token fills both statics.
        assertEquals(token, MainActivity.PT_access_token_value);
    }
}
