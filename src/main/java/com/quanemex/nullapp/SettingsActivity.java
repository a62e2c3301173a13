/*
 * Lets the user choose token encryption and a reminder time, and log out; all settings are written
 * through one shared-preferences editor to the common preference file. Each time the screen
 * becomes visible, onStart syncs the keystore checkbox with the stored setting and asks the server
 * whether the in-memory token is still valid, showing the logout button only if it is.
 */
package com.quanemex.nullapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.quanemex.nullapp.MainActivity.*;

public class SettingsActivity extends AppCompatActivity {

    CheckBox chk_keystoreUsage;
    Button btn_logout;
    SharedPreferences sharedpreferences;
    /**
     * One editor serves the whole screen; each handler commits its own changes.
     */
    SharedPreferences.Editor editor;
    Spinner spinner_reminderTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chk_keystoreUsage = (CheckBox) findViewById(R.id.SettingsActivity_keystoreUsage_checkedTextView);
        btn_logout = (Button) findViewById(R.id.SettingsActivity_btn_logout);
        spinner_reminderTimer = (Spinner) findViewById(R.id.settingsActivity_spinner_reminderTimer);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        ArrayList<String> reminderOptions = new ArrayList<String>();
        reminderOptions.add("30min Before");
        reminderOptions.add("No Reminder");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, reminderOptions);
        spinner_reminderTimer.setAdapter(adapter);

        // A missing value counts as 30. Any stored value above 0 selects "30min Before" and 0 or
        // less selects "No Reminder", so a stored 1440 also shows as "30min Before".
        if(sharedpreferences.getInt(ReminderTime, 30) > 0)
        {
            int spinnerPosition = adapter.getPosition("30min Before");
            spinner_reminderTimer.setSelection(spinnerPosition);
        }
        else {
            int spinnerPosition = adapter.getPosition("No Reminder");
            spinner_reminderTimer.setSelection(spinnerPosition);
        }

        spinner_reminderTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label to minutes under ReminderTime; a label matching none of
                // the four leaves the stored value unchanged.
                if(spinner_reminderTimer.getSelectedItem().toString().equals("1day Before"))    editor.putInt(ReminderTime, 1440);     //in minutes
                else if(spinner_reminderTimer.getSelectedItem().toString().equals("1hr Before"))    editor.putInt(ReminderTime, 60);
                else if(spinner_reminderTimer.getSelectedItem().toString().equals("30min Before"))  editor.putInt(ReminderTime, 30);
                else if(spinner_reminderTimer.getSelectedItem().toString().equals("No Reminder"))   editor.putInt(ReminderTime, 0);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Below API 18 the checkbox is disabled, since LoginActivity's keystore methods return
        // without doing anything there; otherwise it mirrors the stored setting, which defaults to
        // off.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2)   chk_keystoreUsage.setEnabled(false);
        else if(sharedpreferences.getBoolean(KeystoreUsage, false))  chk_keystoreUsage.setChecked(true);
        else    chk_keystoreUsage.setChecked(false);

        // Runs on every onStart, so returning from another screen rechecks the token.
        validate_accessToken();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean checkInternet() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public void validate_accessToken() {
        // When offline, no request is made and the logout button keeps the visibility it already
        // had.
        if(checkInternet()) {
            StringRequest request = new StringRequest(Request.Method.GET, DOMAIN + "/api/is_authenticated",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful response shows the logout button, and its body is not
                            // read; any error, such as a rejected token or a failed connection,
                            // hides it.
                            btn_logout.setVisibility(View.VISIBLE);
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            btn_logout.setVisibility(View.GONE);
                        }
                    }
            )   {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token travels in a request header, not in the body.
                    params.put("X-Access-Token", access_token_value);
                    return params;
                }
            };

            requestQueue(getApplicationContext()).add(request);
        }
    }

    public void toggleKeystoreUsage(View view)
    {
        // Turning encryption on overwrites the plain stored token with "DEAD", and the encrypted
        // copy is only written at the next login. Turning it off leaves both stored values as they
        // are, so MainActivity then reads whatever AccessToken last held.
        if(chk_keystoreUsage.isChecked())
        {
            editor.putBoolean(KeystoreUsage, true);
            editor.putString(AccessToken, "DEAD");
        }
        else
            editor.putBoolean(KeystoreUsage, false);

        editor.commit();
    }

    public void logout(View view)
    {
        // Clears the token in memory and sets both stored copies to "DEAD", which MainActivity
        // treats as no token. Remember-me is set to "no", then the login screen opens and finish
        // removes this one.
        access_token_value = null;
        editor.putString(RememberMe, "no");
        editor.putString(AccessToken, "DEAD");
        editor.putString(Keystore_AccessToken, "DEAD");
        editor.commit();

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void faq(View view)
    {
        startActivity(new Intent(this, FAQActivity.class));
    }

    public void about(View view)
    {
        startActivity(new Intent(this, AboutAppActivity.class));
    }
}
