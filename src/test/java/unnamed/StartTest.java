package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.rennevan.autumn.main.MainMidlet;

public class StartTest extends MidletTestBase {

    @Test
    public void coldStartThroughTheSetupWizardEndsOnTheMainMenu() throws Exception {
        passKeyWizard();
        waitForScreen(InfoScreen.class);
        // Passing the wizard unchanged stores -6 and -7 as the Menu and Back codes.
        assertEquals("-6", app().settings.getEntry(4));
        assertEquals("-7", app().settings.getEntry(5));
        rightSoft();
        waitForScreen(Sessions.class);
        fire(); // Local Time
        leftSoft(); // Next
        waitFor("the saved dialog", () -> app().canvas.menuOpen);
        rightSoft(); // Ok
        waitForScreen(AlertSettingsScreen.class);
        fire(); // Sound Alert on
        leftSoft(); // Next
        waitFor("the saved dialog", () -> app().canvas.menuOpen);
        rightSoft();
        waitForScreen(FavTeamsScreen.class);
        leftSoft(); // Save
        waitFor("the saved dialog", () -> app().canvas.menuOpen);
        rightSoft();
        waitForScreen(MainMenu.class);
        assertSame(app().mainMenu, app().canvas.currentScreen);
        assertEquals("1", app().settings.getEntry(26));
        // Entry 20 is 0 for Local Time and entry 21 is 1 for Sound Alert.
        assertEquals("0", app().settings.getEntry(20));
        assertEquals("1", app().settings.getEntry(21));
        // Exit first asks through a type-6 dialog.
        rightSoft(); // Exit
        waitFor("the data-used dialog", () -> app().canvas.menuOpen);
        assertEquals(6, app().getMessageBox().messageType);
        app().canvas.keyPressed(app().canvas.leftKeyCode); // Yes (no release: the MIDlet is gone)
        waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
    }
}
