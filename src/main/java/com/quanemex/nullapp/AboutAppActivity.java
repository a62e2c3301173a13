/*
 * Shows one fixed screen built from the activity_about_app layout, and reads no extras and keeps
 * no state.
 */
package com.quanemex.nullapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * What the app is, opened from SettingsActivity.
 */
public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
    }
}
