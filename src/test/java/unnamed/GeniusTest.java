package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Cricket Genius and the questions the server pushes during a live match (world.txt). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GeniusTest extends MidletTestBase {

    /**
     * Only once per class. The tests run in name order and each starts where the last one stopped.
     * After b, the app has stored quiz 501, so c is pushed alert 505. c leaves a dialog open, and
     * d closes it.
     */
    @BeforeClass
    public static void toMainMenu() throws Exception {
        startToMainMenu();
    }

    /**
     * getDeclaredField looks only at the object's own class, so the name must be declared there
     * and not in a superclass.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Signs the user in as the app keeps it: user code, phone and e-mail (slots 0, 1, 2). */
    private static void user(String code, String phone, String email) {
        app().settings.setEntry(code, 0);
        app().settings.setEntry(phone, 1);
        app().settings.setEntry(email, 2);
    }

    private static void waitForDialog(int type) throws Exception {
        // menuOpen is checked too, so only a dialog that is on screen counts.
        waitFor("dialog " + type, () -> app().canvas.menuOpen && app().getMessageBox().messageType == type);
    }

    /** Current Matches, then the first live match (101, which pushes quiz 501, then alert 505): the question pushed. */
    private static void followFirstLiveMatch(int type, String text) throws Exception {
        fire();
        waitForScreen(LiveMatchesScreen.class);
        fire();
        waitForScreen(PageState.class);
        waitForDialog(type);
        assertEquals(text, field(app().getMessageBox(), "text"));
    }

    /** From the main menu to Cricket Genius, then its entry (0 Leader Board, 1 My Points, 3 Seasons). */
    private static void genius(int entry) throws Exception {
        // Five DOWNs reach Cricket Genius on the main menu. No InfoScreen wait follows, because
        // its prediction text comes only on the first visit, and a_ has used that.
        for (int i = 0; i < 5; i++) {
            down();
        }
        fire();
        waitForScreen(MainMenuScreen.class);
        // Four UPs put the focus back on Leader Board before the DOWNs to the entry are counted.
        for (int i = 0; i < 4; i++) {
            press(app().canvas.getKeyCode(Canvas.UP));
        }
        for (int i = 0; i < entry; i++) {
            down();
        }
        fire();
    }

    @Test
    public void a_geniusShowsTheLeaderBoardPagesAndMyPoints() throws Exception {
        user("R901", "9811100001", "ravi@example.com");
        for (int i = 0; i < 5; i++) {
            down();
        }
        fire(); // Cricket Genius: the prediction text on the first visit
        waitForScreen(InfoScreen.class);
        assertEquals("Dear User,", app().getInfoScreen().paragraphs[0]);
        rightSoft(); // OK
        waitForScreen(MainMenuScreen.class);

        fire(); // Leader Board
        waitForScreen(LeaderboardScreen.class);
        LeaderboardScreen board = app().getLeaderboardScreen();
        // Twelve entries at ten per page: page 1 holds 10 rows and page 2 holds the other 2.
        assertEquals(2, field(board, "pageCount"));
        Vector rows = (Vector) field(board, "entries");
        assertEquals(10, rows.size());
        assertEquals("Maya", field(rows.elementAt(1), "name"));
        assertEquals(110, field(rows.elementAt(1), "points"));
        leftSoft(); // Menu
        fire(); // Next
        // The page is swapped in on the same board object once its reply arrives, so the wait is
        // on the row count.
        waitFor("page 2", () -> ((Vector) field(board, "entries")).size() == 2);
        rows = (Vector) field(board, "entries");
        assertEquals(2, field(board, "currentPage"));
        assertEquals("Ana", field(rows.elementAt(1), "name"));
        assertEquals(35, field(rows.elementAt(1), "points"));
        rightSoft(); // Back
        waitForScreen(MainMenuScreen.class);

        down();
        fire(); // My Points
        waitForScreen(Filters.class);
        Filters points = app().getFilters();
        rows = (Vector) field(points, "rows");
        assertEquals(2, rows.size());
        QuizResult second = (QuizResult) rows.elementAt(1);
        assertEquals("Who wins today?", second.info);
        assertEquals("poll", second.quizType);
        assertEquals("Correct", ((QuizResult) rows.elementAt(0)).result);
        assertEquals(120, field(points, "myPoints"));
        assertEquals("1", field(points, "myRank"));
        rightSoft(); // Back
        waitForScreen(MainMenuScreen.class);

        // An empty user code makes the user unregistered, so My Points shows dialog 23 instead of
        // the list.
        user("", "", "");
        fire(); // My Points, unregistered
        waitForDialog(23);
        rightSoft(); // OK: the registration step
        waitForScreen(RegistrationForm.class);
        // Opening the registration form in place of My Points must leave no request flagged as
        // pending.
        assertFalse(AppContext.isRequestPending);
        rightSoft(); // Back
        // Back from the form lands on MainMenu, not on the Cricket Genius menu.
        waitForScreen(MainMenu.class);
    }

    @Test
    public void b_aPushedQuizIsAnsweredWithTheUsersChoiceAndScored() throws Exception {
        user("R902", "9811100002", "ravi@example.com");
        followFirstLiveMatch(11, "Who scored the first ODI double hundred?");
        // drawing the question stores its id, sent back as qid on the next poll
        waitFor("the quiz id stored", () -> "501".equals(app().getAdStorage().loadAd(2, 101)));
        // The first option starts marked, so one DOWN marks option 2. That is the "2" the server
        // records.
        down();
        fire(); // mark "Sachin Tendulkar"
        leftSoft(); // Reply
        waitForDialog(5);
        assertEquals("Correct! You win 10 points", field(app().getMessageBox(), "text"));
        assertEquals("2", server.answers.get("R902 501"));
        okThenBackToTheMainMenu();
    }

    @Test
    public void c_anUnregisteredUserIsAskedToRegisterAndTheAnswerIsSentOnceRegistered() throws Exception {
        user("", "", "");
        // the quiz this client has seen (b) is not announced again; the alert is, marked on its first option
        followFirstLiveMatch(8, "Who will be the player of the match?");
        leftSoft(); // Reply
        waitForDialog(26);
        leftSoft(); // Yes
        waitForScreen(RegistrationForm.class);
        assertFalse(app().canvas.menuOpen);
        // With no user code the key would be " 505". Nothing may be sent before registration.
        assertFalse(server.answers.containsKey(" 505"));
        type("Neha Iyer");
        down();
        type("9811100003");
        down();
        type("neha@example.com");
        leftSoft(); // Register
        // The code arrives with the registration reply, so slot 0 stays empty until then.
        waitFor("the registration", () -> !app().settings.getEntry(0).equals(""));
        String code = app().settings.getEntry(0);
        // The held answer goes out only once the new code exists. The first option was never
        // moved, so its value is "1".
        waitFor("the answer", () -> server.answers.containsKey(code + " 505"));
        assertEquals("1", server.answers.get(code + " 505"));
        waitForDialog(5);
        assertEquals("Thank you for your answer", field(app().getMessageBox(), "text"));
    }

    @Test
    public void d_aSeasonBoardWithNoRowsYetShowsNoDataAndTheArrowsDoNothing() throws Exception {
        // c leaves the answer's dialog over the live match
        okThenBackToTheMainMenu();
        answeredFrom("stubs/server/world-genius-new.txt", () -> {
            genius(3); // Seasons: one, without rows
            waitForScreen(SeasonListScreen.class);
            fire();
            waitForScreen(Scoreboard.class);
            // No rows give 0 pages. The DOWN and UP that follow must neither change the page nor
            // stop the keys.
            assertEquals(0, field(app().getScoreboard(), "pageCount"));
            down();
            press(app().canvas.getKeyCode(Canvas.UP));
            rightSoft(); // Back
            waitForScreen(SeasonListScreen.class);
        });
        rightSoft(); // Back
        waitForScreen(MainMenuScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void e_fireOnASinglePageSeasonBoardKeepsItsPage() throws Exception {
        genius(3); // Seasons
        waitForScreen(SeasonListScreen.class);
        fire(); // Season 2025: two rows, one page
        waitForScreen(Scoreboard.class);
        Scoreboard board = app().getScoreboard();
        assertEquals(1, field(board, "pageCount"));
        // Taken before FIRE, so only requests made after it are checked.
        int from = server.log.size();
        fire(); // no page popup is open
        assertEquals(1, field(board, "currentPage"));
        for (String request : requests(from)) {
            assertFalse(request, request.startsWith("leader-board.action"));
        }
        rightSoft(); // Back
        waitForScreen(SeasonListScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenuScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void f_myPointsWithNothingAnsweredYetShowsNoDataAndDownDoesNothing() throws Exception {
        user("R905", "9811100005", "asha.menon@example.com");
        answeredFrom("stubs/server/world-genius-new.txt", () -> {
            genius(1); // My Points
            waitForScreen(Filters.class);
            // Nothing answered yet gives an empty list, and the DOWN that follows must not move
            // past it.
            assertTrue(((Vector) field(app().getFilters(), "rows")).isEmpty());
            down();
            rightSoft(); // Back
            waitForScreen(MainMenuScreen.class);
        });
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }
}
