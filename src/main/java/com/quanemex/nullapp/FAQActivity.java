package com.quanemex.nullapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Answers to the questions that members ask most, opened from SettingsActivity.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the static layout is shown; the activity adds no logic to it.
        setContentView(R.layout.activity_faq);
    }
}
