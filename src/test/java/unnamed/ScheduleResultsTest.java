package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Recent Matches, Schedule and Results from the main menu, and the start's purge of FavoriteMatches. */
public class ScheduleResultsTest extends MidletTestBase {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    private static String future;
    private static List<String> favouritesAfterStart;

    /** A past and a future favourite match are stored before the start (the key wizard) runs on. */
    @BeforeClass
    public static void startWithStoredFavouriteMatches() throws Exception {
        long now = System.currentTimeMillis();
        // Records are "id_time_" with the time in epoch milliseconds: 201 started an hour ago, and
        // 301 starts 30 hours from now.
        future = "301_" + (now + 30 * HOUR) + "_";
        app().getRecordStoreHelper().addRecord(("201_" + (now - HOUR) + "_").getBytes(), "FavoriteMatches");
        app().getRecordStoreHelper().addRecord(future.getBytes(), "FavoriteMatches");
        // The records are written before the start so that its purge sees them.
        startToMainMenu();
        // Read straight after the start, because the Schedule test rewrites the store.
        favouritesAfterStart = favouriteMatches();
    }

    @Before
    public void fromTheMainMenu() throws Exception {
        if (!(app().canvas.currentScreen instanceof MainMenu)) { // a test before stopped half-way
            // Recovery after a failed test: the open-dialog flag is dropped and the app is sent
            // back to its main menu.
            app().canvas.menuOpen = false;
            app().showSelectExitMenu();
        }
        waitForScreen(MainMenu.class);
    }

    private static List<String> favouriteMatches() {
        List<String> records = new ArrayList<String>();
        // An empty store gives an empty list without listing its ids.
        if (!app().getRecordStoreHelper().isEmpty("FavoriteMatches")) {
            for (int id : app().getRecordStoreHelper().listRecordIds("FavoriteMatches")) {
                records.add(new String(app().getRecordStoreHelper().getRecord("FavoriteMatches", id)));
            }
        }
        return records;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void key(int gameAction) throws Exception {
        press(app().canvas.getKeyCode(gameAction));
    }

    @Test
    public void theStartPurgesFavouriteMatchesWhoseTimeHasPassed() {
        // Only the future record survives. The one an hour old is removed.
        assertEquals(Arrays.asList(future), favouritesAfterStart);
    }

    @Test
    public void recentMatchesOpenTheChosenMatchsScorecardAndMatchInfo() throws Exception {
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Recent Matches
        waitForScreen(TeamList.class);
        assertEquals(2, ((Vector) field(app().getTeamList(), "matches")).size());
        key(Canvas.DOWN);
        // One DOWN moves from the first match to the second, id 202.
        waitFor("the second match highlighted", () -> TeamList.selectedMatchId == 202);
        key(Canvas.FIRE);
        waitForScreen(ScorecardScreen.class);
        MatchInfo innings = (MatchInfo) ((CategoryList) field(app().getScorecardScreen(), "inningsList")).get(0);
        assertEquals("Afg", innings.title);
        assertEquals("160", innings.total); // the total
        leftSoft(); // Menu
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Match Info
        waitForScreen(MatchInfoScreen.class);
        assertEquals(Arrays.asList("00Date and Time", "9 Dec 2026", "00Result", " Afghanistan won by 12 runs"),
                field(app().getMatchInfoScreen(), "lines"));
        rightSoft(); // Back to the scorecard
        waitForScreen(ScorecardScreen.class);
        rightSoft();
        waitForScreen(TeamList.class);
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    /** Settings > Schedule preferences: FIRE after each count of DOWN (UP if negative) keys, then Save, OK and Back. */
    private static void saveSchedulePreferences(int... moves) throws Exception {
        leftSoft(); // Menu
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Settings
        waitForScreen(ChoiceScreen.class);
        key(Canvas.FIRE); // Schedule preferences
        waitForScreen(FavTeamsScreen.class);
        // Each count is relative to the row of the previous FIRE. (1, 1, 5) fires on rows 1, 2 and
        // 7, and (0, -2) from row 7 fires on rows 7 and 5.
        for (int n : moves) {
            for (int i = 0; i < Math.abs(n); i++) {
                key(n > 0 ? Canvas.DOWN : Canvas.UP);
            }
            key(Canvas.FIRE);
        }
        leftSoft(); // Save
        // A dialog confirms the save, and the right soft key closes it.
        waitFor("the saved dialog", () -> app().canvas.menuOpen);
        rightSoft();
        waitForScreen(ChoiceScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    /** Schedule from the main menu, up to its notice of the favourite matches it stored. */
    private static void schedule() throws Exception {
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Schedule
        // The notice must come from the calendar with its loading finished, so the favourites are
        // written before they are read.
        waitFor("the scheduled notice", () -> app().canvas.currentScreen == app().getInfoScreen()
                && app().getInfoScreen().sourceScreen instanceof MatchCalendarScreen && !(Boolean) field(app().getMatchCalendarScreen(), "loading"));
    }

    @Test
    public void theScheduleMarksTheFavouriteTeamsMatchesAndPagesThroughTheSeries() throws Exception {
        saveSchedulePreferences(1, 1, 5); // Date wise view, All Matches off, India
        // Read before Schedule, so the stored start of 301 can be bracketed by 30 hours after the
        // times before and after the call.
        long now = System.currentTimeMillis();
        schedule();
        List<String> written = favouriteMatches();
        assertEquals(2, written.size()); // India's matches
        assertTrue(written.get(0).startsWith("301_"));
        long starts = Long.parseLong(written.get(0).split("_")[1]);
        assertTrue(starts >= now + 30 * HOUR && starts <= System.currentTimeMillis() + 30 * HOUR);
        assertTrue(written.get(1).startsWith("303_"));
        rightSoft(); // OK
        waitForScreen(MatchCalendarScreen.class);
        MatchCalendarScreen calendar = app().getMatchCalendarScreen();
        assertEquals(0, calendar.mode); // date-wise, as saved
        assertEquals(3, ((Vector) field(calendar, "items")).size());
        for (int i = 0; i < 3; i++) {
            key(Canvas.DOWN); // the third is pressed on the last match
        }
        // Three DOWNs on three items leave index 2, because DOWN on the last item does not move.
        assertEquals(2, field(calendar, "selectedIndex"));
        leftSoft(); // Series wise
        waitFor("the series list", () -> calendar.mode == 1);
        assertEquals(Arrays.asList("Australia tour of India 2026", "Pakistan tour of England 2026"), field(calendar, "labels"));
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        waitForScreen(ItemScreen.class);
        ItemScreen series = app().getItemScreen();
        waitFor("the second series", () -> "Pakistan tour of England 2026".equals(field(series, "currentKey")));
        assertEquals(1, series.rows.size());
        // LEFT pages back from the second series to the first.
        key(Canvas.LEFT);
        waitFor("the first series", () -> "Australia tour of India 2026".equals(field(series, "currentKey")));
        assertEquals("[3rd ODI] - India v Australia (Chinnaswamy, Bengaluru)", ((RecordItem) series.rows.get(1)).path);
        rightSoft(); // Back
        waitForScreen(MatchCalendarScreen.class);
        rightSoft();
        waitForScreen(MainMenu.class);

        saveSchedulePreferences(0, -2); // a second save, from India where the screen was left: India off, England on
        schedule();
        written = favouriteMatches();
        // India's matches were removed and England's one written, so the store follows the latest
        // preferences.
        assertEquals(1, written.size()); // England's match alone
        assertTrue(written.get(0).startsWith("302_"));
        rightSoft(); // OK
        waitForScreen(MatchCalendarScreen.class);
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    @Test
    public void resultsOfASeriesTypeAndOfASeriesWithItsPointsTable() throws Exception {
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Results
        waitForScreen(ResultsScreen2.class);
        assertEquals(2, ((CategoryList) field(app().getResultsScreen2(), "items")).size);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // World League 2026: its types
        waitForScreen(ResultsScreen.class);
        assertEquals(2, field(app().getResultsScreen(), "resultCount"));
        key(Canvas.DOWN);
        key(Canvas.FIRE); // T20
        waitForScreen(PlayerList.class);
        Vector results = (Vector) field(app().getPlayerList(), "results");
        assertEquals(1, results.size());
        assertEquals("Ban v Afg, 2nd T20 - Afghanistan won by 12 runs", ((RecordItem) results.get(0)).path);
        rightSoft(); // Back
        waitForScreen(ResultsScreen.class);
        rightSoft();
        waitForScreen(ResultsScreen2.class);
        // The Tri-series row opens its results directly, with no list of types in between.
        key(Canvas.FIRE); // Tri-series 2026: its results at once
        waitForScreen(PlayerList.class);
        PlayerList list = app().getPlayerList();
        assertEquals(2, ((Vector) field(list, "results")).size());
        // RIGHT switches the results to the points table, which is read once its rows exist.
        key(Canvas.RIGHT);
        waitFor("the points table", () -> field(list, "rows") != null);
        Vector rows = (Vector) field(list, "rows");
        assertEquals("1Group A", rows.get(0));
        assertEquals("NZ", ((RecordItem) rows.get(1)).team);
        assertEquals("4", ((RecordItem) rows.get(1)).points); // points
        assertEquals("SL", ((RecordItem) rows.get(2)).team);
        // LEFT returns to the results, where DOWN moves to the second one.
        key(Canvas.LEFT);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // the second result
        waitForScreen(ScorecardScreen.class);
        assertEquals("Afg", ((MatchInfo) ((CategoryList) field(app().getScorecardScreen(), "inningsList")).get(0)).title);
        rightSoft();
        waitForScreen(PlayerList.class);
        rightSoft();
        waitForScreen(ResultsScreen2.class);
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    /** Results from the main menu, then FIRE on the series that many DOWN keys below the first. */
    private static PlayerList seriesResults(int downs) throws Exception {
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Results
        waitForScreen(ResultsScreen2.class);
        // downs counts from the first series: 0 opens the first, 1 the second.
        for (int i = 0; i < downs; i++) {
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
        waitForScreen(PlayerList.class);
        return app().getPlayerList();
    }

    /** Back from the series' results to the main menu. */
    private static void backFromSeriesResults() throws Exception {
        rightSoft();
        waitForScreen(ResultsScreen2.class);
        rightSoft();
        waitForScreen(MainMenu.class);
    }

    @Test
    public void downStopsAtTheLastTeamWhenThePointsTablesLastGroupHasNoTeams() throws Exception {
        answeredFrom("stubs/server/world-matchscreens.txt", () -> {
            PlayerList list = seriesResults(0); // Americas Cup 2026
            key(Canvas.RIGHT);
            waitFor("the points table", () -> field(list, "rows") != null);
            key(Canvas.DOWN); // Nep, the last team of Group A
            key(Canvas.DOWN); // Group B below has no team
            // The selection starts on the first team at 1. One DOWN reaches Nep at 2, and the next
            // leaves it there.
            assertEquals(2, field(list, "selectedIndex"));
            key(Canvas.LEFT);
            backFromSeriesResults();
        });
    }

    @Test
    public void aPointsTableWithNoGroupsLeavesTheResultsToOpen() throws Exception {
        answeredFrom("stubs/server/world-matchscreens.txt", () -> {
            seriesResults(1); // Plains Shield 2026
            // With no groups, the app shows this message instead of a table, and the results stay
            // open behind it.
            waitFor("the dialog", () -> app().canvas.menuOpen);
            assertEquals("Points table is not available. Please retry later.", field(app().getMessageBox(), "text"));
            rightSoft(); // Ok
            key(Canvas.RIGHT); // there is no points table to show
            key(Canvas.FIRE); // the result's scorecard
            waitForScreen(ScorecardScreen.class);
            rightSoft();
            waitForScreen(PlayerList.class);
            backFromSeriesResults();
        });
    }

    @Test
    public void downStopsAtTheLastBatterOfAnInningsWithNoBowlers() throws Exception {
        answeredFrom("stubs/server/world-matchscreens.txt", () -> {
            seriesResults(0);
            key(Canvas.FIRE); // Can v Nep, whose only innings has no bowler yet
            waitForScreen(ScorecardScreen.class);
            ScorecardScreen card = app().getScorecardScreen();
            key(Canvas.DOWN); // the second and last batter
            key(Canvas.DOWN);
            // One DOWN reaches the second batter at row 1. The next does not move on, as there are
            // no bowler rows below.
            assertEquals(1, card.currentRow);
            rightSoft();
            waitForScreen(PlayerList.class);
            backFromSeriesResults();
        });
    }
}
