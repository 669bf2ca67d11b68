package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The extras of a live match's popup, on the second live match, England v Pakistan (world.txt match
 * 102), and Match Info from the commentary of the first, which pushes questions.
 */
public class MatchExtrasTest extends MidletTestBase {

    /**
     * Static because JUnit makes a new instance per test. The app starts once per JVM.
     */
    private static boolean started;

    /** The first test starts the app; the others go back to the main menu with the Back key. */
    @Before
    public void toMainMenu() throws Exception {
        if (!started) {
            started = true;
            startToMainMenu();
            return;
        }
        // At most 15 presses. The test fails rather than looping when the main menu never comes
        // back.
        for (int step = 0; !(app().canvas.currentScreen instanceof MainMenu); step++) {
            assertTrue("back to the main menu", step < 15);
            rightSoft(); // Back, or Ok on a dialog
        }
    }

    /** Current Matches, FIRE on the second match, then an entry of the live score's popup menu. */
    private static void openFromLiveMatch(int entry) throws Exception {
        fire(); // Current Matches
        waitForScreen(LiveMatchesScreen.class);
        down();
        fire();
        waitForScreen(PageState.class);
        // Confirms that the DOWN picked the second match, 102.
        assertEquals(102, LiveMatchesScreen.matchId);
        // The menu key is pressed only once the live score has loaded and no request runs, so the
        // popup shows that match's entries.
        waitFor("the live score", () -> AppContext.hasLoadedData && !app().getNetwork().running);
        leftSoft(); // Menu
        // Popup entries as used here: 1 Squads, 2 Graphs, 3 Commentary View, 5 Match Highlights, 6
        // Send Match Status.
        for (int i = 0; i < entry; i++) {
            down();
        }
        fire();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void matchHighlightsShowEachInningsWithItsHighlights() throws Exception {
        openFromLiveMatch(5); // Match Highlights
        waitForScreen(Tournaments.class);
        List<?> lines = (List<?>) field(app().getTournaments(), "items");
        // Only the first nine lines are compared in order. Heading lines carry the 00 prefix, and
        // each is followed by its highlight text.
        assertEquals(Arrays.asList("00Innings No 1", "00England 175/6 (20 ov)", "Buttler's 80 leads England",
                "00Over 5.2", "Salt hits three fours in the over", "00Over 19.5", "Buttler out for 80",
                "00Innings No 2", "00Pakistan 141/5 (16 ov)"), lines.subList(0, 9));
        assertTrue(lines.contains("00Over 15.6"));
    }

    @Test
    public void squadToPlayerProfile() throws Exception {
        openFromLiveMatch(1); // Squads
        waitForScreen(TeamSelectScreen.class);
        assertArrayEquals(new String[] {"England Squad", "Pakistan Squad"},
                (String[]) field(app().getTeamSelectScreen(), "squadLabels"));
        down();
        fire();
        waitForScreen(SquadScreen.class);
        down(); // Mohammad Rizwan
        fire();
        waitForScreen(PlayerScreen.class);
        PlayerData player = (PlayerData) field(app().getPlayerScreen(), "player");
        assertEquals("Mohammad Rizwan", player.name);
        assertEquals("2900", player.runs);
        assertEquals("131", player.highScore);
        assertEquals("Style not available", player.bowlingStyle);

        rightSoft(); // Back
        waitForScreen(SquadScreen.class);
        down();
        down(); // Usman Tariq, whose id is -1
        // Counted before FIRE, so the log slice holds only what this press sent.
        int requests = server.log.size();
        fire();
        waitFor("the dialog", () -> app().canvas.menuOpen);
        assertEquals("Profile of this player is not available", field(app().getMessageBox(), "text"));
        assertFalse(server.log.subList(requests, server.log.size()).toString().contains("player-profile"));
    }

    @Test
    public void secondInningsGraph() throws Exception {
        openFromLiveMatch(2); // Graphs
        waitForScreen(GraphMenu.class);
        down(); // 2nd Inning Graph
        fire();
        waitForScreen(GraphInfoScreen2.class);
        assertTrue(requests(0).toString().contains("live/overs-graph-data.action?jc=3&mi=102&gc=2&"));
        // the screen draws the image received, centred
        waitFor("the graph drawn", () -> !app().getGraphInfoScreen2().needsRedraw);
        Image graph = (Image) field(app().getGraphInfoScreen2(), "graphImage");
        int w = graph.getWidth(), h = graph.getHeight();
        int[] received = new int[w * h], shown = new int[w * h];
        graph.getRGB(received, 0, w, 0, 0, w, h);
        // Centring offset: with content 240 wide and an image 200 wide, x is (240 - 200) / 2 = 20.
        app().canvas.backBuffer.getRGB(shown, 0, w, (app().getGraphInfoScreen2().getContentWidth() - w) / 2,
                (app().getGraphInfoScreen2().getContentHeight() - h) / 2, w, h);
        assertArrayEquals(received, shown);
    }

    @Test
    public void matchInfoFromTheCommentaryAfterAPushedQuestionWasCancelled() throws Exception {
        fire(); // Current Matches
        waitForScreen(LiveMatchesScreen.class);
        fire(); // the first match, 101: its quiz is pushed
        waitFor("the quiz", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 11);
        // Cancelling still stores the quiz id, so the commentary page is pushed the general alert
        // instead.
        rightSoft(); // Cancel
        leftSoft(); // Menu
        for (int i = 0; i < 3; i++) {
            down();
        }
        fire(); // Commentary View
        waitForScreen(MatchMenuScreen.class);
        // the quiz, whose id the app now sends back, is not pushed again: the general alert is
        waitFor("the alert", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 8);
        rightSoft(); // Cancel
        leftSoft(); // Menu
        // Four DOWNs on the commentary page's menu, which differs from the live score's popup.
        for (int i = 0; i < 4; i++) {
            down();
        }
        int before = requests(0).size();
        fire(); // Match Info
        waitForScreen(MatchInfoScreen.class);
        assertTrue(requests(before).toString().contains("live/live-update.action?jc=1&mi=101&minfo=1&"));
    }

    @Test
    public void sendMatchStatusBySms() throws Exception {
        openFromLiveMatch(6); // Send Match Status
        waitForScreen(Reminders.class);
        fire();
        waitFor("the number box", () -> app().display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) app().display.getCurrent();
        box.setString("5550123");
        // The listener is called directly; the box's own commands are not looked up as they are in
        // type().
        app().getReminders().commandAction(null, box); // OK on the number box
        waitFor("the canvas", () -> app().display.getCurrent() == app().canvas);
        leftSoft(); // Send
        waitFor("the dialog", () -> app().canvas.menuOpen);
        assertEquals("Message Sent Successfully.", field(app().getMessageBox(), "text"));
        // The last message sent holds the number and the text, with the score and overs separated
        // by " , ".
        assertEquals("sms://5550123 Pak: 141/5 , OVER: 16.0 , Follow the URL to get Free Live Cricket Score Updates"
                + " ( http://wap.scoreupdates.example )", Connection.SENT.get(Connection.SENT.size() - 1));
    }
}
