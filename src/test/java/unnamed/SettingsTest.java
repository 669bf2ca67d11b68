package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.rennevan.autumn.main.MainMidlet;

import standin.StandInServer;

/**
 * Settings, Key Setup, the brand update, the server's links, the ads, feedback and the settings
 * store. The tests share one running MIDlet and run in name order: the brand test makes the first
 * request of the run (the only one that carries the brand id), the ad tests follow it in turn (the
 * first message box of the run, then ads stored as at an earlier exit), and the update link ends
 * the MIDlet, so it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends MidletTestBase {

    /**
     * The MIDlet is started only by the first test to run; the others reuse it.
     */
    private static boolean started;

    /**
     * Later calls only wait for the main menu, so every test has to end back on MainMenu or the
     * next one times out here.
     */
    private static void toMainMenu() throws Exception {
        if (!started) {
            started = true;
            startToMainMenu();
        }
        waitForScreen(MainMenu.class);
    }

    /** The Menu soft key, then a row of its popup (1 Settings, 5 Key Setup). */
    private static void popup(int row) throws Exception {
        leftSoft();
        for (int i = 0; i < row; i++) {
            down();
        }
        fire();
    }

    /**
     * The downs count from the row highlighted now, not from the top, so this relies on the screen
     * opening on its first row.
     */
    private static void menuRow(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            down();
        }
        fire();
    }

    /** Settings, then its row (0 Schedule, 1 TimeZone, 2 Alerts). */
    private static void settings(int row) throws Exception {
        popup(1);
        waitForScreen(ChoiceScreen.class);
        for (int i = 0; i < row; i++) {
            down();
        }
        fire();
    }

    /**
     * The dialog is seen through canvas.menuOpen, so the type-5 check makes sure it is the saved
     * message box and not some other dialog.
     */
    private static void okSavedDialog() throws Exception {
        waitFor("the saved dialog", () -> app().canvas.menuOpen);
        assertEquals(5, app().getMessageBox().messageType);
        rightSoft(); // Ok
        waitForScreen(ChoiceScreen.class);
    }

    private static String lastRequest(String path) {
        synchronized (server) {
            String last = null;
            for (String l : server.log) {
                if (l.startsWith(path)) {
                    last = l;
                }
            }
            return last;
        }
    }

    /** Settings, Time Zone, Save as it stands: the saved dialog, a message box with an alert ad. */
    private static void savedDialog() throws Exception {
        // Nothing is changed before Save, so the chosen time zone stays as it was. The app ends on
        // the main menu.
        settings(1);
        waitForScreen(Sessions.class);
        leftSoft(); // Save
        okSavedDialog();
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    /** An ad as the app saves its ads at exit: a display ad as a full record, an alert ad as a brief one. */
    private static void storeAd(boolean display, String label) throws Exception {
        SaveRecord ad = new SaveRecord();
        // The name field is set by reflection; the other fields are set directly.
        Field name = SaveRecord.class.getDeclaredField("name");
        name.setAccessible(true);
        name.set(ad, label);
        ad.label = label;
        ad.detail = label;
        ad.note = "";
        // The path is relative, so the tests must run from the project root.
        ad.data = Files.readAllBytes(Paths.get("src/main/resources/arrow.png"));
        ad.sequence = 1; // from its second showing on, each showing fetches new ads
        if (display) {
            RecordStoreManager.getInstance().saveFull(ad);
        } else {
            RecordStoreManager.getInstance().saveBrief(ad);
        }
    }

    /**
     * Gives null when the cache holds nothing under the key.
     */
    private static SaveRecord adInMemory(String key) throws Exception {
        Field cache = AdManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        return (SaveRecord) ((Hashtable<?, ?>) cache.get(AdManager.getInstance())).get(key);
    }

    /**
     * getRGB gives ARGB, so the alpha byte is masked off to compare against a plain RGB value.
     */
    private static int rgb(Image image, int x, int y) {
        int[] px = new int[1];
        image.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    @Test
    public void alertsVibrateIsExplainedAndSavedForTheAlertsScreen() throws Exception {
        toMainMenu();
        settings(2);
        waitForScreen(AlertSettingsScreen.class);
        down();
        fire(); // Vibrate on
        leftSoft(); // Save
        waitForScreen(InfoScreen.class);
        assertTrue(app().getInfoScreen().paragraphs[1].startsWith("You have selected Vibration Alert"));
        // Entries 21 to 23 hold the three item states, in the order they are asserted as
        // itemStates below.
        assertEquals("0", app().settings.getEntry(21));
        assertEquals("1", app().settings.getEntry(22));
        assertEquals("0", app().settings.getEntry(23));
        rightSoft(); // Ok
        waitForScreen(ChoiceScreen.class);
        // The choice screen still has Alerts highlighted.
        fire(); // Alerts again
        waitForScreen(AlertSettingsScreen.class);
        rightSoft(); // Back drops the screen
        waitForScreen(ChoiceScreen.class);
        fire(); // a new Alerts screen reads what was saved
        waitForScreen(AlertSettingsScreen.class);
        // itemStates is private, so it is read by reflection from the screen on show.
        Field states = AlertSettingsScreen.class.getDeclaredField("itemStates");
        states.setAccessible(true);
        int[] shown = (int[]) states.get(app().canvas.currentScreen);
        assertEquals("[0, 1, 0]", java.util.Arrays.toString(shown));
        rightSoft(); // Back
        waitForScreen(ChoiceScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void brandUpdateAskedByTheServerIsStoredAndGivesTheHeaderAndSplash() throws Exception {
        toMainMenu();
        menuRow(0); // Current Matches: the first list of the run carries brandId 1, the world's is 2
        waitForScreen(LiveMatchesScreen.class);
        RecordStoreHelper store = new RecordStoreHelper();
        // polled under the ImageCache, which the whole save holds, so a poll neither closes the store
        // under the save nor sees it stored before the header is read again
        waitFor("the brand stored", () -> {
            synchronized (app().getImageAssets()) {
                // The save is done once the Brand store holds three records.
                return !store.isEmpty("Brand") && store.listRecordIds("Brand").length == 3;
            }
        });
        assertTrue(lastRequest("app-brand-update.action").contains("brandId=1"));
        // what MainMidlet.loadBrand reads at the next start
        assertEquals("2", new String(store.getRecord("Brand", store.listRecordIds("Brand")[0])));
        assertEquals(0x7A1F5C, rgb(app().getImageAssets().getCcHeader(), 0, 0));
        assertEquals(app().canvas.getWidth(), app().getImageAssets().getCcHeader().getWidth());
        assertEquals(0x7A1F5C, rgb(app().getImageAssets().getBackground(), 60, 60));
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void connectionLostOnAnAdDownloadDoesNotStopTheNextOne() throws Exception {
        toMainMenu();
        // Port 0 gives a free port. Pointed at as the proxy, it takes the ad request and closes it
        // with no reply.
        try (ServerSocket cut = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(cut.getLocalPort()));
            savedDialog(); // the run's first message box asks for alert ads
            // If nothing connects within 30 seconds, accept throws and the test fails.
            cut.setSoTimeout(30000);
            cut.accept().close();
        } finally {
            System.setProperty("http.proxyPort", Integer.toString(server.port()));
        }
        waitFor("the download given up", () -> !MainMidlet.ALERT_ADS);
        // Only requests after this mark are searched, so an earlier ad request cannot satisfy the
        // wait.
        int from = requests(0).size();
        savedDialog(); // the next one asks again
        waitFor("the alert ads asked for again", () -> requests(from).stream().anyMatch(r -> r.startsWith("adds/ad-request.action")));
    }

    @Test
    public void eachOfTwoOverlappingAdDownloadsSavesItsOwnAds() throws Exception {
        toMainMenu();
        storeAd(true, "Stored display ad");
        storeAd(false, "Stored alert ad");
        // Entry 0 holds the user code.
        app().settings.setEntry("U7001", 0); // a registered user, who is shown display ads
        menuRow(2); // Schedule: its loading screen shows the stored display ad once
        waitForScreen(MatchCalendarScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
        savedDialog(); // and the saved dialog the stored alert ad
        StandInServer ads = new StandInServer(0, new File("stubs/server/ads.txt"));
        // ads.txt is the only data for this server, so each kind of ad comes from it alone.
        System.setProperty("http.proxyPort", Integer.toString(ads.port()));
        try {
            synchronized (ads) { // its replies wait until the block ends
                savedDialog(); // the stored alert ad's second showing fetches alert ads
                menuRow(2); // Schedule: the display ad's second showing starts a display download
                waitFor("the loading screen", () -> app().canvas.currentScreen instanceof NetworkClient);
            }
            waitFor("the alert ad fetched", () -> adInMemory(AdManager.alertAdKey).label.equals("Tea break offer"));
            // ads.txt gives no display ad, so the display download saves nothing. Each download
            // must keep to its own kind: the alert result must not replace the stored display ad.
            assertEquals("Stored display ad", adInMemory(AdManager.displayAdKey).label);
            assertEquals("Tea break offer", RecordStoreManager.getInstance().loadBrief().label);
            assertEquals("Stored display ad", RecordStoreManager.getInstance().loadFull().label);
            waitForScreen(MatchCalendarScreen.class);
            rightSoft(); // Back
            waitForScreen(MainMenu.class);
        } finally {
            System.setProperty("http.proxyPort", Integer.toString(server.port()));
            ads.stop();
            // This clears the user code so that the tests after this one run unregistered.
            app().settings.setEntry("", 0);
        }
    }

    @Test
    public void feedbackWithAmpersandsAndEqualsSignsReachesTheServerAsTyped() throws Exception {
        toMainMenu();
        app().settings.setEntry("tea@example.com", 2); // a registered user's e-mail
        int from = requests(0).size();
        popup(2); // Feedback
        waitForScreen(SuggestionScreen.class);
        // Left unencoded, the & would split the subject into a second pair, the = would shift the
        // description's value, and + and % would decode to a space and an escape.
        type("Tea & biscuits");
        down();
        type("1+1=2 at 100%");
        leftSoft(); // Send
        waitFor("the suggestion sent", () -> requests(from).stream().anyMatch(r -> r.startsWith("user/user-suggestion.action?")));
        String sent = requests(from).stream().filter(r -> r.startsWith("user/user-suggestion.action?")).findFirst().get();
        Map<String, String> read = StandInServer.params(sent.substring(sent.indexOf('?') + 1));
        assertEquals("Tea & biscuits", read.get("suggsub"));
        assertEquals("1+1=2 at 100%", read.get("suggdesc"));
        waitFor("the thank-you dialog", () -> app().canvas.menuOpen);
        rightSoft(); // Ok
        waitFor("the dialog closed", () -> !app().canvas.menuOpen);
        waitForScreen(MainMenu.class);
        // This clears the e-mail set above for the later tests.
        app().settings.setEntry("", 2);
    }

    @Test
    public void keySetupRunsTheWizardAgainAndTheNewKeysDriveTheCanvas() throws Exception {
        toMainMenu();
        popup(5);
        waitFor("the key wizard", () -> app().display.getCurrent() instanceof KeyWizardCanvas);
        // Starting the wizard again clears both stored key codes.
        assertEquals("", app().settings.getEntry(4));
        assertEquals("", app().settings.getEntry(5));
        KeyWizardCanvas wizard = (KeyWizardCanvas) app().display.getCurrent();
        wizard.keyPressed(49); // '1' as Menu
        wizard.keyPressed(51); // '3' as Back
        // The second Back press confirms and ends the wizard.
        wizard.keyPressed(51); // Back again goes on
        waitFor("the canvas", () -> app().display.getCurrent() == app().canvas);
        waitForScreen(MainMenu.class);
        assertEquals("49", app().settings.getEntry(4));
        assertEquals("51", app().settings.getEntry(5));
        // The new codes are kept for the rest of the run, so later tests drive the app with them.
        press(-6); // the old Menu key does nothing now
        assertFalse(app().isLoading);
        press(49);
        assertTrue("the popup opened by the new Menu key", app().isLoading);
        press(51);
        assertFalse("the popup closed by the new Back key", app().isLoading);
    }

    @Test
    public void settingsStoreOfACutShortSaveIsWrittenAgainAndReadAtTheNextStart() throws Exception {
        toMainMenu();
        RecordStoreHelper store = new RecordStoreHelper();
        // Five empty records stand for a first save that stopped partway.
        store.deleteStore("config");
        for (int i = 0; i < 5; i++) {
            store.addRecord(new byte[0], "config"); // a first save that ended after five slots
        }
        new Settings().setEntry("1", 20); // the next start, then GMT chosen
        // A whole settings store has 33 records, so the short store is written again in full.
        assertEquals(33, store.listRecordIds("config").length);
        assertEquals("1", new Settings().getEntry(20)); // the start after it
    }

    @Test
    public void timeZoneGmtDropsTheZoneFromTheScheduleRequest() throws Exception {
        toMainMenu();
        menuRow(2); // Schedule in local time
        waitForScreen(MatchCalendarScreen.class);
        // The trailing & makes the match end at the end of the tz value.
        assertTrue(lastRequest("calendar.action").contains("tz=" + java.util.TimeZone.getDefault().getID() + "&"));
        rightSoft(); // Back
        waitForScreen(MainMenu.class);

        settings(1);
        waitForScreen(Sessions.class);
        // GMT is the second row.
        down();
        fire(); // GMT
        leftSoft(); // Save
        okSavedDialog();
        assertEquals("1", app().settings.getEntry(20));
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
        menuRow(2); // Schedule again
        // The request is polled because it may be served after the screen has changed.
        waitFor("the GMT request", () -> lastRequest("calendar.action").contains("tz=null&"));
        waitForScreen(MatchCalendarScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void updateAndGoToLinksFromTheServerAreHandedToThePlatform() throws Exception {
        toMainMenu();
        menuRow(5); // Cricket Genius: its first visit shows the intro
        waitForScreen(InfoScreen.class);
        rightSoft(); // Ok
        waitForScreen(MainMenuScreen.class);
        menuRow(3); // Seasons
        waitForScreen(SeasonListScreen.class);
        menuRow(3); // Season 2024, whose board is on the web
        waitFor("the go-to dialog", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 22);
        leftSoft(); // GoTo
        waitFor("the link handed on", () -> handed.stream().anyMatch(u -> u.endsWith("http://archive.example/season-2024")));
        // The dialog stays open after GoTo.
        rightSoft(); // Cancel
        waitFor("the dialog closed", () -> !app().canvas.menuOpen);
        waitForScreen(MainMenu.class);
        menuRow(5); // Cricket Genius
        waitForScreen(MainMenuScreen.class);
        // The Cricket Genius screen keeps Seasons highlighted from the earlier visit.
        fire(); // Seasons, still highlighted
        waitForScreen(SeasonListScreen.class);
        menuRow(2); // Season 2027, which only a newer version shows: a list loaded again starts at its top
        waitFor("the update dialog", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 12);
        leftSoft(); // Update
        // Update ends the MIDlet, so no test can run after this one.
        waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
        assertTrue(handed.stream().anyMatch(u -> u.endsWith("http://app.example/cricket-2.0.jad")));
    }
}
