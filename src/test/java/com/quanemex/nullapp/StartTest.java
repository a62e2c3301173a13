/*
 * Checks that the launcher opens the upcoming-events list showing all three of the site's events
 * in order, each with its chapter, time and registration count.
 */
package com.quanemex.nullapp;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheUpcomingListWithTheSitesEvents() {
        // The cast fails if launching lands on any other activity.
        UpcomingActivity upcoming = (UpcomingActivity) StartApp.launch();

        assertEquals(Arrays.asList(
                "Web Security Meetup | Bangalore | 20-Dec, Sun, 10:00 to 12:45 | Registered: 1",
                "Reverse Engineering Workshop | Pune | 09-Jan, Sat, 14:00 to 18:00 | Registered: 0",
                "Chapter Open House | Bangalore | 17-Jan, Sun, 16:00 to 18:00 | Registered: 0"),
                StartApp.rows(upcoming));
    }
}
