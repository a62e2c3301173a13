/*
 * The start: runs the app in its host here, Robolectric, as a user starts it, and prints the rows
 * that the upcoming list shows. It supplies the host-side things only: the events site's stand-in
 * on 127.0.0.1 with MainActivity.DOMAIN pointed at it, and the device's AndroidKeyStore. It is not
 * one of the tests; the tests use its helpers to run the app the same way.
 *
 *   mvn -q test-compile exec:exec@start
 */
package com.quanemex.nullapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eventsite.EventsSite;
import keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric's runner so that the Android classes work on the host JVM; main drives it
 * through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures())    System.err.println(failure.getTrace());
        // Exit status is 0 only when the run passed, so the build step fails along with the app.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The site is up and DOMAIN set before launch, so every request the app makes goes to this
        // site.
        EventsSite site = startHost();
        try {
            UpcomingActivity upcoming = (UpcomingActivity) launch();
            System.out.println("Upcoming events from " + MainActivity.DOMAIN + ":");
            for (String row : rows(upcoming))    System.out.println("  " + row);
        } finally {
            // Stops the site even when the launch or the wait fails, so its port is freed.
            site.stop();
        }
    }

    /** Registers the device's keystore and starts the events site, with DOMAIN pointed at it. */
    public static EventsSite startHost() throws IOException {
        // Security.addProvider ignores a provider whose name is already installed, so calling this
        // in every test leaves the first one registered.
        Security.addProvider(new AndroidKeyStoreProvider());
        // 0 is passed as the port; the address actually used is read back through site.url().
        EventsSite site = new EventsSite(0);
        // DOMAIN is static, so each later request of the process goes to this site until another
        // start repoints it.
        MainActivity.DOMAIN = site.url();
        return site;
    }

    /** Launches the manifest's launcher activity and follows it to the screen where it settles. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent of the manifest, as the home screen sends it, so the splash runs
        // first.
        return follow(start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
    }

    /** Creates, starts and shows the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            // Only explicit intents reach here: getComponent() is null for an implicit one, and
            // next() never returns such.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens each activity that the current one starts, until one starts none, and returns it. */
    public static Activity follow(Activity activity) {
        // A screen that starts nothing within the idled second counts as settled and is returned.
        while (true) {
            // The splash shows for a second before it opens MainActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = next(activity);
            if (next == null)    return activity;
            activity = start(next);
        }
    }

    /** The next activity of the app that the activity started, or null; implicit intents, such as
     * the permission requests, open none and are passed over. */
    public static Intent next(Activity activity) {
        Intent next;
        // Each call takes the intent off the queue, so implicit ones are dropped and a later call
        // sees only what follows.
        do next = shadowOf(activity).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Runs the main looper, where Volley delivers the answers of its network threads, until the
     * condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall time, because answers come from real network threads, not from the
        // looper's paused clock.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Runs what is posted and moves the looper clock on 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())    return;
            try {
                // Gives the network threads real time to answer between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** The upcoming list's rows once it shows some, each as the texts that its row view shows. */
    public static List<String> rows(final UpcomingActivity upcoming) {
        // Waits for a non-empty adapter; a list that stays empty times out after ten seconds.
        waitFor(() -> upcoming.listView.getAdapter() != null && upcoming.listView.getAdapter().getCount() > 0);
        ListAdapter adapter = upcoming.listView.getAdapter();
        List<String> rows = new ArrayList<>();
        // Binds each position into a new view, passing null as convertView, so no row is reused.
        for (int i = 0; i < adapter.getCount(); i++)    rows.add(text(adapter.getView(i, null, upcoming.listView)));
        return rows;
    }

    static String text(View view) {
        // Leaves are TextViews; any other view must be a ViewGroup, else the cast throws.
        if (view instanceof TextView)    return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++)
            text.append(i == 0 ? "" : " | ").append(text(group.getChildAt(i)));
        return text.toString();
    }
}
