package com.quanemex.nullapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import eventsite.EventsSite;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app against a fresh events site for each test, through the start's own helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Accounts the site accepts; at the start of each test only RAVI holds a registration.
     */
    static final String ASHA = "asha@example.org", ASHA_PASSWORD = "asha-pass-2026";
    static final String RAVI = "ravi@example.org", RAVI_PASSWORD = "ravi-pass-2026";   // registered for event 101

    EventsSite site;
    Application app;

    @Before
    public void startSite() throws Exception {
        // The statics outlive an activity, as in a process; a test starts as a fresh process.
        MainActivity.access_token_value = null;
        MainActivity.queue = null;
        // A new site for each test, with DOMAIN pointed at it.
        site = StartApp.startHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopSite() {
        // Runs after a failing test as well, so no site is left running into the next.
        site.stop();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the preferences file that MainActivity reads and writes.
        return app.getSharedPreferences(MainActivity.MyPREFERENCES, 0);
    }

    /** Logs in through LoginActivity's form and opens the MainActivity that it starts. */
    MainActivity login(String email, String password, boolean remember) {
        final LoginActivity login = (LoginActivity) StartApp.start(new Intent(app, LoginActivity.class));
        login.txtEmail.setText(email);
        login.txtPassword.setText(password);
        login.chk_bx_remember.setChecked(remember);
        click(login, "Login");
        // peek leaves the intent queued, so getNextStartedActivity below still takes it.
        StartApp.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (MainActivity) StartApp.start(shadowOf(login).getNextStartedActivity());
    }

    /** The upcoming list that MainActivity forwards to, with its rows and registrations loaded. */
    ActivityController<UpcomingActivity> upcoming(MainActivity main) {
        // Built from MainActivity's explicit intent rather than through follow, so the test holds
        // a controller to drive the list's lifecycle.
        ActivityController<UpcomingActivity> controller =
                Robolectric.buildActivity(UpcomingActivity.class, StartApp.next(main)).setup();
        // Returns only once rows have loaded.
        StartApp.rows(controller.get());
        return controller;
    }

    /** Taps the event's row in the list and opens the event screen once its details show. */
    FullEventDescriptionActivity open(UpcomingActivity upcoming, String eventName) {
        List<String> rows = StartApp.rows(upcoming);
        // Matches by prefix, the name being a row's first text; every matching row is clicked.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(eventName))
                upcoming.listView.getAdapter().getView(i, null, upcoming.listView).performClick();
        final FullEventDescriptionActivity event = (FullEventDescriptionActivity) StartApp.follow(upcoming);
        // The details come from the site after the screen opens; an empty name means they have not
        // arrived.
        StartApp.waitFor(() -> event.lbl_name.getText().length() > 0);
        return event;
    }

    /** Clicks the shown view with the text, as a user taps it. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Fails at once when no shown view has exactly that text.
        if (view == null)    throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    static View find(View view, String text) {
        // Invisible and gone views are skipped with all their children, as a user cannot tap them.
        if (view.getVisibility() != View.VISIBLE)    return null;
        // The whole text must match; a button is found by its label, a Button being a TextView.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))    return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)    return found;
            }
        return null;
    }

    static void waitForToast(String text) {
        // Only the latest toast counts, so the same text left from an earlier step passes at once.
        StartApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
