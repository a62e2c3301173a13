/*
 * Runs the upcoming-events list against the site: filtering by chapter, opening an event from a
 * row with the member's RSVP state, and seeing new counts after a registration. Results arrive
 * asynchronously, so each test polls with StartApp.waitFor before asserting. MainActivity.eventId
 * is static state that onItemClick sets and the test then reads.
 */
package com.quanemex.nullapp;

import android.content.Intent;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpcomingTest extends AppTestBase {

    @Test
    public void pickingAChapterShowsOnlyItsEvents() {
        final UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();
        StartApp.rows(upcoming);
        SpinnerAdapter chapters = upcoming.spinner_chapter.getAdapter();
        List<Object> names = new ArrayList<>();
        // The spinner lists "All" first, then each chapter, so index 2 below is Pune.
        for (int i = 0; i < chapters.getCount(); i++)    names.add(chapters.getItem(i));
        assertEquals(Arrays.asList("All", "Bangalore", "Pune"), names);

        upcoming.spinner_chapter.setSelection(2);
        // The list refilters after the selection, so the test waits until exactly one row remains.
        StartApp.waitFor(() -> upcoming.listView.getAdapter().getCount() == 1);
        assertEquals("Reverse Engineering Workshop | Pune | 09-Jan, Sat, 14:00 to 18:00 | Registered: 0",
                StartApp.rows(upcoming).get(0));
    }

    @Test
    public void tappingARowOpensTheEventWithTheMembersRsvpStatus() {
        final UpcomingActivity upcoming = upcoming(login(RAVI, RAVI_PASSWORD, true)).get();
        // RSVP status comes from the member's registrations, so clicks before they load would
        // report every event as open.
        StartApp.waitFor(() -> !upcoming.arrayList_all_userRegisteredEvents.isEmpty());

        upcoming.onItemClick(0);
        Intent registered = StartApp.next(upcoming);
        assertEquals(FullEventDescriptionActivity.class.getName(), registered.getComponent().getClassName());
        assertEquals(101, MainActivity.eventId);
        // The first row, event 101, is one the member is registered for, so the intent carries
        // true and counts of "1".
        assertTrue(registered.getBooleanExtra("RSVP_status", false));
        assertEquals("1", registered.getStringExtra("RSVP_eventCounter"));
        assertEquals("1", registered.getStringExtra("registeredCount"));

        upcoming.onItemClick(1);
        Intent open = StartApp.next(upcoming);
        assertEquals(102, MainActivity.eventId);
        assertFalse(open.getBooleanExtra("RSVP_status", true));
    }

    @Test
    public void aReturnToTheListShowsTheSitesNewCounts() {
        ActivityController<UpcomingActivity> list = upcoming(login(ASHA, ASHA_PASSWORD, true));
        final FullEventDescriptionActivity event = open(list.get(), "Reverse Engineering Workshop");
        StartApp.waitFor(() -> event.sessionAlive);
        // Hands the event screen a result with isVisible "true", and the toast confirms that the
        // registration went through.
        event.onActivityResult(1, 1, new Intent().putExtra("isVisible", "true"));
        waitForToast("Registered Successfully");

        // Cycling the activity back to resumed makes the list fetch again, so the workshop in row
        // 1 goes from Registered: 0 to 1.
        list.pause().stop().restart().resume();
        StartApp.waitFor(() -> StartApp.rows(list.get()).get(1).endsWith("Registered: 1"));
        // Still three rows, so the reload replaced the old rows instead of adding to them.
        assertEquals(3, StartApp.rows(list.get()).size());
    }
}
