package com.quanemex.nullapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher. Shows the splash for a second, then opens MainActivity, which sets up the shared
 * state.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * StartApp.follow idles the looper one second per step, so a longer delay would leave follow
     * settled on the splash.
     */
    int splashTime = 1000;   //time in milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                // Finishing takes the splash off the back stack, so Back from MainActivity does
                // not return to it.
                finish();
            }
        }, splashTime);
    }
}
