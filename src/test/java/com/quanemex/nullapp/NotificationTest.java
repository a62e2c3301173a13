/*
 * Covers the background check for new events. The upcoming list arms an alarm that fires
 * MyBroadcastReceiver, and each run fetches the event ids and compares them with the snapshot file
 * LastUpdatedUpcomingEvents.txt. It posts one notification naming the events missing from that
 * file, then rewrites the file. Ids are stored as $id#, so the site's three events give
 * $101#$102#$103#. The last two tests check that the list asks for storage and calendar
 * permissions only when they are missing.
 */
package com.quanemex.nullapp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New-event notifications from the alarm, and the permission requests. */
public class NotificationTest extends AppTestBase {

    static final String SNAPSHOT = "LastUpdatedUpcomingEvents.txt";

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    String snapshot() throws IOException {
        return new String(Files.readAllBytes(app.getFileStreamPath(SNAPSHOT).toPath()));
    }

    /**
     * Writes the given snapshot, fires the receiver by broadcast and waits until the file changes.
     * A snapshot already equal to the final one would never change, and the wait would time out.
     */
    void runReceiverWithSnapshot(String ids) throws IOException {
        try (FileOutputStream out = app.openFileOutput(SNAPSHOT, Context.MODE_PRIVATE)) {
            out.write(ids.getBytes());
        }
        app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class));
        StartApp.waitFor(() -> {
            try {
                return !snapshot().equals(ids);
            } catch (IOException e) {
                return false;
            }
        });
        // Whatever the snapshot held, including an id the site no longer has, the saved file ends
        // as the site's three ids, each once.
        assertEquals("$101#$102#$103#", snapshot());
    }

    @Test
    public void theListArmsTheAlarmWhoseReceiverReArmsItAndNamesEveryEventAtFirst() throws Exception {
        StartApp.launch();
        // Launching the list is enough to arm the alarm, and its pending intent must target the
        // receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(MyBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the pending intent by hand runs the receiver as the alarm would.
        alarm.operation.send();
        StartApp.waitFor(() -> notifications().size() == 1);
        // The receiver arms the next alarm at least 29 minutes after the first trigger time.
        assertTrue(alarms().getNextScheduledAlarm().triggerAtTime >= alarm.triggerAtTime + 29 * 60 * 1000);

        Notification notification = notifications().getAllNotifications().get(0);
        // With no snapshot yet, every event is new and is listed one per line in the site's order.
        assertEquals("Web Security Meetup\nReverse Engineering Workshop\nChapter Open House\n",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the app at the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("$101#$102#$103#", snapshot());
    }

    @Test
    public void aLaterRunWhoseSnapshotLacksAnEventNamesOnlyThatEventAndSavesEachIdOnce() throws Exception {
        runReceiverWithSnapshot("");
        // The second run's snapshot lacks 102, so only that event's name is posted.
        runReceiverWithSnapshot("$101#$103#");
        assertEquals("Reverse Engineering Workshop\n",
                notifications().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aSnapshotWithEveryEventPostsNothingAndDropsRemovedOnes() throws Exception {
        runReceiverWithSnapshot("$101#$102#$103#$104#");
        // Every current id is already in the snapshot, so nothing is posted even though 104 is
        // dropped.
        assertEquals(0, notifications().size());
    }

    @Test
    public void missingPermissionsAreAskedForAndADenialShowsAToast() {
        UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        // All four permissions are asked for in one request with code 1.
        assertEquals(1, shadowOf(upcoming).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                shadowOf(upcoming).getLastRequestedPermission().requestedPermissions);

        // A single denied permission is enough to bring the toast.
        upcoming.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Enable Storage Permission from Settings."));
    }

    @Test
    public void withEveryPermissionGrantedNoneIsAskedFor() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        assertNull(shadowOf(upcoming).getLastRequestedPermission());

    }
}
