/*
 * Signs a user in against the server and stores the returned access token, either as plain text or
 * encrypted with an RSA key held in the Android keystore, depending on a user setting. login
 * checks connectivity, saves the remember-me choice, validates the two fields, then posts them
 * through the shared Volley queue. Its response listener puts the token into MainActivity's static
 * access_token_value and, with encryption on, calls createNewKeys then encryptString, which leave
 * their result in MainActivity's static fields. Once the token is stored, the screen hands over to
 * MainActivity and finishes.
 */
package com.quanemex.nullapp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyPairGeneratorSpec;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quanemex.nullapp.MainActivity.*;

public class LoginActivity extends AppCompatActivity {

    /**
     * Copied from the text fields by validateInput and read by getParams when Volley builds the
     * POST body, so they must be set before the request is queued.
     */
    String email;
    String password;
    SharedPreferences sharedpreferences;
    EditText txtEmail;
    EditText txtPassword;
    CheckBox chk_bx_remember;
    /**
     * API level parsed from Build.VERSION.SDK; the progress animation and both keystore methods
     * test it against JELLY_BEAN_MR2 (API 18), the level that added KeyPairGeneratorSpec.
     */
    int sdkVersion;
    ProgressBar mprogressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtEmail = (EditText) findViewById(R.id.Login_txtEmail);
        txtPassword = (EditText) findViewById(R.id.Login_txtPassword);
        chk_bx_remember = (CheckBox) findViewById(R.id.Login_checkBox_Remember);

        mprogressBar = (ProgressBar) findViewById(R.id.Login_circular_progress_bar);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the settings item is handled here; anything else goes to the default handling.
        if (id != R.id.menu_settings) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    public boolean checkInternet() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // No active network, or one that is neither connected nor connecting, counts as offline;
        // the check says nothing about whether the server can be reached.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public void login(View view) {
        if (checkInternet()) {
            // The editor is final because the response listener reuses it to store the token; the
            // remember-me value is committed here first, even if validation then fails.
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            if (chk_bx_remember.isChecked()) {
                editor.putString(RememberMe, "yes");
            } else {
                editor.putString(RememberMe, "no");
            }
            editor.commit();

            // The login URL is rebuilt into MainActivity's shared static field on every attempt,
            // so it follows any change to DOMAIN.
            URL_Login = DOMAIN + "/api/authenticate";

            if (validateInput()) {
                // The progress bar is only shown on API 18 and above; its 20 second animation runs
                // from 0 to 100, slowing toward the end, and is not tied to the request's real
                // progress. Both listeners hide the bar again.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mprogressBar.setVisibility(View.VISIBLE);
                    ObjectAnimator animation = ObjectAnimator.ofInt(mprogressBar, "progress", 0, 100);
                    animation.setDuration(20000);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }

                StringRequest request = new StringRequest(Request.Method.POST, URL_Login,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                mprogressBar.setVisibility(View.GONE);
                                try {
                                    JSONObject loginJsonObject = new JSONObject(response);
                                    // getString throws JSONException when the key is missing. The
                                    // catch below then shows it, and the user stays on this screen.
                                    access_token_value = loginJsonObject.getString(AccessToken);
                                    // With the keystore setting on, the keystore is loaded, the
                                    // key pair is made if absent, the token is encrypted under
                                    // alias, and only the cipher text is stored, under
                                    // Keystore_AccessToken. With the setting off, the plain token
                                    // goes under AccessToken.
                                    if (sharedpreferences.getBoolean(KeystoreUsage, false)) {
                                        try {
                                            keyStore = KeyStore.getInstance("AndroidKeyStore");
                                            keyStore.load(null);
                                            createNewKeys();
                                            // encryptString takes the key alias, not the text: it
                                            // encrypts access_token_value and leaves the Base64
                                            // output in CT_access_token_value.
                                            encryptString(alias);
                                            editor.putString(Keystore_AccessToken, CT_access_token_value);
                                        }
                                        catch (Exception e) {   }
                                    } else {
                                        editor.putString(AccessToken, access_token_value);
                                    }
                                    // The commit writes the token together with any edits still
                                    // pending on this editor; finish then keeps back from
                                    // returning to the login form.
                                    editor.commit();
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(i);
                                    finish();
                                } catch (JSONException e) {
                                    Toast.makeText(getApplicationContext(), "JSON Parsing error \n\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and non-2xx statuses both arrive here; the
                                // toast shows Volley's description of the error.
                                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                                mprogressBar.setVisibility(View.GONE);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", email);
                        params.put("password", password);
                        params.put("client_name", "Android");
                        return params;
                    }
                };
                // Added to the single process-wide queue from MainActivity.requestQueue; both
                // listeners run on the main thread.
                requestQueue(LoginActivity.this).add(request);
            } else {
                Toast.makeText(this, "Enter valid Username & Password", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please Connect Internet", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean validateInput() {
        // Both fields need at least two characters: "a" with "secret" is rejected, "ab" with "cd"
        // passes. No other check of format is made.
        if (txtEmail.getText().toString().length() > 1 && txtPassword.getText().toString().length() > 1) {
            email = txtEmail.getText().toString();
            password = txtPassword.getText().toString();
            return true;
        } else {
            return false;
        }
    }

    public void register(View view) {
        startActivity(new Intent(this, RegistrationActivity.class));
        // Opens the registration screen and shows a toast at the same time.
        Toast.makeText(this, "API Remaining", Toast.LENGTH_LONG).show();
    }

    public void skip(View view) {
        startActivity(new Intent(this, MainActivity.class));
        // Goes on without signing in; finish drops the login screen from the back stack.
        finish();
    }

    /**
     * Makes the RSA key pair under alias in AndroidKeyStore unless one already exists, so repeated
     * logins reuse the same pair. It reads MainActivity.keyStore, which must already be loaded, as
     * login does just before calling it. Failures are shown as a toast and not rethrown.
     */
    public void createNewKeys() {
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d("Keystore", "Keystore Not Usable");
            return;
        }

        try {
            if (!MainActivity.keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate runs from now until 100 years on; the subject and
                // serial number are fixed values the spec builder requires.
                end.add(Calendar.YEAR, 100);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=NullApp, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                // Naming the "AndroidKeyStore" provider keeps the private key inside the system
                // keystore; generateKeyPair stores the pair under the alias, so its return value
                // is not needed.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Exception " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Encrypts the UTF-8 bytes of access_token_value with the public key of the entry named by
     * initialText; MainActivity.onCreate reverses this with the private key and the same
     * transformation. Errors, including a token too long for one RSA block with PKCS#1 padding
     * (which surfaces when close() finishes the cipher), are shown as a toast and leave
     * CT_access_token_value unchanged.
     */
    public void encryptString(String initialText) {
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d("Keystore", "Keystore Not Usable");
            return;
        }

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) MainActivity.keyStore.getEntry(initialText, null);
            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
            Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            input.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
            cipherOutputStream.write(access_token_value.getBytes("UTF-8"));
            cipherOutputStream.close();
            byte[] vals = outputStream.toByteArray();
            // DEFAULT Base64 inserts line breaks; MainActivity decodes with the same flag, so the
            // two must change together.
            CT_access_token_value = Base64.encodeToString(vals, Base64.DEFAULT);
        } catch (Exception e) {
            Toast.makeText(this, "Exception " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
