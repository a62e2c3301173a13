/*
 * Starts the app: it restores the saved access token into shared static state, then forwards
 * straight to the upcoming-events screen and finishes. Its static fields are the state the other
 * activities share: server URLs, the in-memory token and its encrypted form, the loaded keystore,
 * the Volley queue, and the preference file name and keys.
 */
package com.quanemex.nullapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.security.KeyStore;

import javax.crypto.Cipher;

public class MainActivity extends AppCompatActivity {

    /**
     * Base of the server URLs; LoginActivity, SettingsActivity and MyBroadcastReceiver append
     * their paths to it.
     */
    public static String DOMAIN = "https://events.example";
    public static String URL_Upcoming;
    public static String URL_Login;
    public static String URL_UserRegisteredEvents;
    public static String URL_EventDetails;
    public static String URL_RSVP;
    public static String URL_CancelRSVP;
    public static int eventId;
    /**
     * Sent by SettingsActivity as X-Access-Token; set at login and here at startup, and set to
     * null by logout.
     */
    public static String access_token_value;   // Plain Text
    public static String PT_access_token_value;   // Plain Text
    public static String CT_access_token_value;   // Cipher Text
    /**
     * Loaded in onCreate and again in LoginActivity before keys are made;
     * LoginActivity.createNewKeys and encryptString read it.
     */
    public static KeyStore keyStore;
    static RequestQueue queue;
    /**
     * Preference file and keys shared by the activities; AccessToken and Keystore_AccessToken hold
     * "DEAD" when no token is stored.
     */
    public static final String MyPREFERENCES = "UserPrefs";
    public static final String AccessToken = "access_token";
    public static final String Keystore_AccessToken = "keystore_access_token";
    public static final String RememberMe = "remember_me";
    public static final String ReminderTime = "reminder_time";
    public static final String KeystoreUsage = "keystore_usage";
    /**
     * Names the RSA key pair used both to encrypt the token at login and to decrypt it here;
     * changing it leaves any stored cipher text unreadable.
     */
    public static String alias = "MyKeystore_N|U";
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must run before entries can be read; if it throws, keyStore stays
            // unloaded and the decrypt below fails inside its own catch.
            keyStore.load(null);
        } catch (Exception e) {   }

        // The stored token is restored: with the keystore setting on, the encrypted copy is
        // decrypted with the private key under alias, the reverse of LoginActivity.encryptString.
        // "DEAD" or no value means no token, and the token in memory is left as it is.
        if (sharedpreferences.getBoolean(KeystoreUsage, false)) {
            try {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                byte[] vals = output.doFinal(Base64.decode(sharedpreferences.getString(Keystore_AccessToken, "DEAD"), Base64.DEFAULT));
                PT_access_token_value = new String(vals, "UTF-8");
                access_token_value = PT_access_token_value;
            } catch (Exception e) {   }
        }
        else if (!sharedpreferences.getString(AccessToken, "DEAD").equals("DEAD"))
            access_token_value = sharedpreferences.getString(AccessToken, "DEAD");

        // No input is needed here; finish takes this screen off the back stack.
        startActivity(new Intent(this, UpcomingActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.menu_settings) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    /**
     * The process's one request queue, made on first use. Each queue starts its own dispatcher
     * threads, which run as long as the process, so every request goes through this one.
     */
    public static RequestQueue requestQueue(Context context) {
        // The application context is kept because the queue is static and outlives any activity.
        if (queue == null)    queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public void upcoming(View view) {
        startActivity(new Intent(this, UpcomingActivity.class));
    }

    public void faq(View view) {
        Toast.makeText(this, "Remaining - F.A.Q.", Toast.LENGTH_SHORT).show();
    }

    public void aboutApp(View view) {
        Toast.makeText(this, "Remaining - About App", Toast.LENGTH_SHORT).show();
    }
}
