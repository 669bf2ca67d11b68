package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Current Matches and following a live match (jobs 4 and 5), against stubs/server/world.txt. */
public class LiveMatchTest extends MidletTestBase {

    /**
     * JUnit makes a new instance for every test, so the flag is static and the app starts once per
     * JVM.
     */
    private static boolean started;

    /** Each test starts on the main menu: after the first, the user backs out of the last one (OK, Back). */
    @Before
    public void onTheMainMenu() throws Exception {
        if (!started) {
            started = true;
            startToMainMenu();
        }
        // The test order is not fixed, so up to eight right soft presses close any dialog (OK) and
        // back out of any screen the last test left.
        for (int i = 0; i < 8; i++) {
            if (app().canvas.currentScreen == app().mainMenu && !app().canvas.menuOpen) {
                return;
            }
            rightSoft();
        }
        throw new AssertionError("no way back to the main menu");
    }

    @Test
    public void theSecondLiveMatchShowsItsScorecard() throws Exception {
        fire(); // Current Matches
        waitForScreen(LiveMatchesScreen.class);
        down(); // world.txt: the second of the two live matches
        fire();
        // The screen shows before its reply is parsed, so the wait is for the screen and the data
        // together.
        waitFor("the live scorecard", () -> app().canvas.currentScreen == app().getPageState() && scoreData() != null);
        // world.txt, match 102
        PageState.ScoreData d = scoreData();
        assertEquals("England v Pakistan, 2nd T20", d.matchTitle);
        assertEquals("Pakistan need 35 runs from 24 balls", d.matchStatus);
        assertEquals("Pak: 141/5", d.battingLine);
        assertEquals("Eng: 175/6", d.bowlingLine);
        assertEquals("OVER: 16.0", d.overs);
        assertEquals("RR: 8.81", d.runRate);
        assertEquals("Req. RR: 8.75", d.requiredRate);
        assertEquals(6, d.lastBalls.length);
        assertEquals("W", d.lastBalls[5]);
        assertEquals(2, d.batters.length);
        assertEquals("Mohammad Rizwan", d.batters[0].name);
        assertEquals("33", d.batters[0].runs);
        assertEquals("25", d.batters[0].balls);
        assertEquals("Adil Rashid", d.bowlers[0].name);
        assertEquals("2", d.bowlers[0].wickets);
        assertEquals("Rashid strikes: Babar stumped for 61", PageState.title);
        waitFor("the cut headline to scroll", () -> {
            CategoryList items = (CategoryList) field(app().tickerAnimator, "items");
            for (int i = 0; i < items.size; i++) {
                MenuItem item = (MenuItem) items.get(i);
                // The headline counts as scrolling only when it was cut and its anchor has moved
                // left of its start x.
                if (item.text.equals(PageState.title) && item.truncated && item.anchorX < item.x) {
                    return true;
                }
            }
            return false;
        });
    }

    /** MicroEmulator prints what a paint throws and goes on, so the menu's paints are checked in what was printed. */
    @Test
    public void currentMatchesPickedWithTheSelectSoftKeyPaintsTheMenuUntilTheListComes() throws Exception {
        // System.err is swapped and restored in finally, so later tests print normally even if the
        // wait times out.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            leftSoft(); // Menu
            leftSoft(); // Select: Open, on Current Matches
            waitForScreen(LiveMatchesScreen.class);
        } finally {
            System.setErr(err);
        }
        // The printed text is the failure message, so the trace of a failed paint shows up in the
        // report.
        assertFalse(printed.toString(), printed.toString().contains("at unnamed.MainMenu.render"));
    }

    @Test
    public void withNoLiveMatchTheRecentMatchesShow() throws Exception {
        answeredFrom("stubs/server/world-nolive.txt", () -> {
            fire(); // Current Matches
            // With no live match the notice opens over the recent matches list and not over
            // LiveMatchesScreen.
            waitFor("the notice", () -> app().canvas.menuOpen && app().canvas.currentScreen == app().getTeamList());
            assertEquals("No live match. You are watching recent matches list.", field(app().getMessageBox(), "text"));
            Vector rows = (Vector) field(app().getTeamList(), "matches");
            assertEquals(2, rows.size());
            assertEquals("Bangladesh v Afghanistan, 2nd T20 - Bangladesh v Afghanistan - Mirpur, Dhaka",
                    ((RecordItem) rows.elementAt(1)).path);
        });
    }

    @Test
    public void aMatchWithoutLiveScoreShowsTheErrorDialogAndOkReturnsToTheList() throws Exception {
        fire(); // Current Matches
        waitForScreen(LiveMatchesScreen.class);
        down();
        down(); // world.txt: listed, but its state is unavailable
        fire();
        waitFor("the dialog", () -> app().canvas.menuOpen);
        // Taken as soon as the dialog is seen, to time the page's next poll from it.
        long shown = System.currentTimeMillis();
        assertEquals("Live score of this match is not available", field(app().getMessageBox(), "text"));
        // Counted before OK, so only the requests that follow the close are searched.
        int before = requests(0).size();
        rightSoft(); // OK
        waitFor("the dialog to close", () -> !app().canvas.menuOpen);
        assertTrue(app().canvas.currentScreen instanceof LiveMatchesScreen);
        waitFor("the list polled again", () -> requests(before).toString().contains("live/live-matches.action"));
        // The 25 s poll plus 1 s of slack. If 3 s have passed since the dialog appeared, this
        // sleeps 23 s. Math.max keeps the argument from going negative, which Thread.sleep
        // rejects.
        Thread.sleep(Math.max(0, shown + 26000 - System.currentTimeMillis())); // the live page polled 25 s after its reply
        // After OK the page must not poll match 103 again.
        assertFalse(requests(before).toString().contains("live/live-update.action?jc=1&mi=103&"));
    }

    @Test
    public void anOpenQuizPushedOnTheLivePageSendsTheOptionPickedWithTheKeys() throws Exception {
        answeredFrom("stubs/server/world-openquiz.txt", () -> {
            app().settings.setEntry("R904", 0);
            app().settings.setEntry("9811100004", 1);
            app().settings.setEntry("asha@example.com", 2);
            try {
                fire(); // Current Matches
                waitForScreen(LiveMatchesScreen.class);
                fire(); // match 104, whose alert is the open quiz 701
                waitFor("the open quiz", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 16);
                down();
                fire(); // mark "Keshav Maharaj"
                leftSoft(); // Reply
                waitFor("the answer", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 5);
                assertEquals("Correct! You win 10 points", field(app().getMessageBox(), "text"));
                okThenBackToTheMainMenu();
            } finally {
                // Cleared in finally, so a failure here does not leave the next tests signed in.
                app().settings.setEntry("", 0);
                app().settings.setEntry("", 1);
                app().settings.setEntry("", 2);
            }
        });
    }

    private static PageState.ScoreData scoreData() throws Exception {
        return (PageState.ScoreData) field(app().getPageState(), "scoreData");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
