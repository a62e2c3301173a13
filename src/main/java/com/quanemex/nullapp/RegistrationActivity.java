package com.quanemex.nullapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Registration screen. The site has no registration API for the app yet, so it tells the member
 * where to register.
 */
public class RegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is shown; this screen sends nothing to the site.
        setContentView(R.layout.activity_registration);
    }
}
