/*
 * Drives the event screen against the local events site. Each test logs in or starts signed out,
 * opens an event from the upcoming list, and checks labels, button visibility, toasts or the
 * intents that the screen starts. RSVP and cancel results are fed in through onActivityResult. The
 * tests wait with waitFor wherever an answer arrives through Volley, and they depend on the site's
 * fixed events and on Ravi being registered for event 101.
 */
package com.quanemex.nullapp;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event screen, RSVP and cancel RSVP. */
public class EventTest extends AppTestBase {

    @Test
    public void theEventShowsItsDetailsSessionsAndCancelForARegisteredMember() {
        final FullEventDescriptionActivity event = open(upcoming(login(RAVI, RAVI_PASSWORD, true)).get(), "Web Security Meetup");
        // Ravi's registrations arrive in a separate answer, so the test waits for the button text
        // before checking which button is visible.
        StartApp.waitFor(() -> event.btn_CancelRSVP.getText().toString().equals("Cancel RSVP"));

        assertEquals("Web Security Meetup", event.lbl_name.getText().toString());
        assertEquals("Time: 10:00 to 12:45", event.lbl_time.getText().toString());
        assertEquals("Open to Everybody", event.lbl_inviteOnly.getText().toString());
        String description = event.lbl_description.getText().toString();
        // The description is the event text followed by one block per session, and each block is
        // headed by the session name between -x-x- marks.
        assertTrue(description.startsWith("Monthly meetup on web application security.\n\n\n -x-x- Breaking Session Tokens -x-x-"));
        assertTrue(description.contains("\nPresentation URL: https://slides.example/csrf"));
        assertTrue(description.contains("\nSpeaker: Karan Shah"));
        assertEquals(View.VISIBLE, event.btn_CancelRSVP.getVisibility());
        assertEquals(View.GONE, event.btn_RSVP.getVisibility());
    }

    @Test
    public void invitationOnlyAndClosedRegistrationLabels() {
        // Launching from the start with no login opens the list signed out.
        UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        final FullEventDescriptionActivity invite = open(upcoming, "Reverse Engineering Workshop");
        // An invite-only event puts the registration count against capacity (0 of 30 here) on the
        // same label as the invite line.
        assertEquals("Reg. Count: 0/30\nInvite Only via RSVP", invite.lbl_inviteOnly.getText().toString());
        assertEquals("Time: 14:00 to 18:00", invite.lbl_time.getText().toString());
        assertTrue(invite.lbl_description.getText().toString().contains("\nStart Time: 14:00\nEnd Time: 18:00"));
        assertEquals(View.VISIBLE, invite.btn_RSVP.getVisibility());

        // The same list can open a second event because open follows whatever activity the list
        // starts next.
        FullEventDescriptionActivity closed = open(upcoming, "Chapter Open House");
        assertEquals("Registration Not Open", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, closed.btn_RSVP.getVisibility());
        assertEquals(View.GONE, closed.btn_CancelRSVP.getVisibility());
        assertFalse(closed.lbl_description.getText().toString().contains("Speaker"));
    }

    @Test
    public void aFailedFetchOfTheDetailsSaysSo() {
        UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        // Stopping the site before the tap makes the details fetch fail, and the toast then begins
        // with the Volley error's class name.
        site.stop();
        // onItemClick is called directly because open would wait for details that never arrive.
        upcoming.onItemClick(0);
        StartApp.follow(upcoming);
        StartApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("com.android.volley"));
    }

    @Test
    public void rsvpPostsTheFormAndOffersTheCalendar() {
        final FullEventDescriptionActivity event = open(upcoming(login(ASHA, ASHA_PASSWORD, true)).get(), "Web Security Meetup");
        // Waits for the session check to finish, so that the RSVP tap takes the signed-in path
        // rather than the Login First one.
        StartApp.waitFor(() -> event.sessionAlive);
        click(event, "RSVP");
        Intent formIntent = StartApp.next(event);
        assertEquals(RSVPUserInputActivity.class.getName(), formIntent.getComponent().getClassName());
        // The form is built from the exact intent that the event screen started, so its result can
        // be returned against that same request.
        ActivityController<RSVPUserInputActivity> form = Robolectric.buildActivity(RSVPUserInputActivity.class, formIntent).setup();
        form.get().txtGovIdType.setText("PAN");
        form.get().txtGovIdNumber.setText("ABCDE1234F");
        // Ticking Hidden from other members is what makes the result carry isVisible as the string
        // "true", as asserted below.
        click(form.get(), "Hidden from other members");
        click(form.get(), "Submit");
        assertEquals("true", shadowOf(form.get()).getResultIntent().getStringExtra("isVisible"));
        // Robolectric does not pass results between separately built activities, so the form's
        // result code and intent are handed to the event screen here.
        shadowOf(event).receiveResult(formIntent, shadowOf(form.get()).getResultCode(), shadowOf(form.get()).getResultIntent());

        waitForToast("Registered Successfully");
        assertEquals(View.VISIBLE, event.btn_CancelRSVP.getVisibility());
        assertEquals(View.GONE, event.btn_RSVP.getVisibility());
        Intent calendar = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Web Security Meetup", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // End minus begin must equal the 10:00 to 12:45 span: (2 * 60 + 45) * 60 * 1000 =
        // 9,900,000 ms.
        assertEquals((2 * 60 + 45) * 60 * 1000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void withNoReminderSetInSettingsNoCalendarIntentIsSent() {
        MainActivity main = login(ASHA, ASHA_PASSWORD, true);
        final SettingsActivity settings = (SettingsActivity) StartApp.start(new Intent(app, SettingsActivity.class));
        // Index 1 of the reminder spinner stores 0 minutes, and the wait reads with a default of
        // 30 so that it only passes once 0 is written.
        settings.spinner_reminderTimer.setSelection(1);
        StartApp.waitFor(() -> prefs().getInt(MainActivity.ReminderTime, 30) == 0);

        final FullEventDescriptionActivity event = open(upcoming(main).get(), "Web Security Meetup");
        StartApp.waitFor(() -> event.sessionAlive);
        // Calls onActivityResult with request and result code 1 directly, skipping the form. With
        // a reminder of 0, no calendar intent may follow the success toast.
        event.onActivityResult(1, 1, new Intent().putExtra("isVisible", "false"));
        waitForToast("Registered Successfully");
        assertNull(shadowOf(event).getNextStartedActivity());
    }

    @Test
    public void rsvpSignedOutOpensLoginAndALeftFormSaysSo() {
        final FullEventDescriptionActivity event = open((UpcomingActivity) StartApp.launch(), "Web Security Meetup");
        // Signed out, the RSVP button reads Login First, and tapping it toasts and starts
        // LoginActivity.
        StartApp.waitFor(() -> event.btn_RSVP.getText().toString().equals("Login First"));
        click(event, "Login First");
        waitForToast("Please Login");
        assertEquals(LoginActivity.class.getName(), StartApp.next(event).getComponent().getClassName());

        // A form built without a request intent and left with back stands for an abandoned form.
        // Its cancelled result must make the event screen ask for details.
        ActivityController<RSVPUserInputActivity> form = Robolectric.buildActivity(RSVPUserInputActivity.class).setup();
        form.get().onBackPressed();
        event.onActivityResult(1, shadowOf(form.get()).getResultCode(), shadowOf(form.get()).getResultIntent());
        assertEquals("Please Enter Details for RSVP", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form.get()).getResultCode());
    }

    @Test
    public void cancelRsvpDeletesTheRegistrationAndAFailureKeepsCancel() {
        ActivityController<UpcomingActivity> list = upcoming(login(RAVI, RAVI_PASSWORD, true));
        final FullEventDescriptionActivity event = open(list.get(), "Web Security Meetup");
        StartApp.waitFor(() -> event.sessionAlive);
        click(event, "Cancel RSVP");
        waitForToast("RSVP Cancelled Successfully");
        assertEquals(View.VISIBLE, event.btn_RSVP.getVisibility());
        assertEquals(View.GONE, event.btn_CancelRSVP.getVisibility());
        // Pausing and restarting the list makes it fetch its rows again, so the first row's count
        // reflects the cancellation.
        list.pause().stop().restart().resume();
        StartApp.waitFor(() -> StartApp.rows(list.get()).get(0).endsWith("Registered: 0"));

        // Registered again, then the site goes away: the DELETE fails and Cancel RSVP stays.
        event.onActivityResult(1, 1, new Intent().putExtra("isVisible", "true"));
        waitForToast("Registered Successfully");
        site.stop();
        click(event, "Cancel RSVP");
        StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("com.android.volley"));
        assertEquals(View.VISIBLE, event.btn_CancelRSVP.getVisibility());
        assertEquals(View.GONE, event.btn_RSVP.getVisibility());
    }
}
