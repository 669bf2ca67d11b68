package unnamed;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import standin.StandInServer;

/**
 * Starts the stand-in data server and the MIDlet in MicroEmulator's headless host inside this JVM,
 * then gives the tests the user's keys. Each test class runs in a JVM of its own (see the pom), so
 * it starts on an empty record store.
 */
public abstract class MidletTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServerAndMidlet() throws Exception {
        server = new StandInServer(0, new File("stubs/server/world.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "cricket.jad",
                "com.rennevan.autumn.main.MainMidlet"});
        waitFor("the key wizard", () -> app().keyWizardCanvas != null && app().canvas != null);
        Thread screen = new Thread(MidletTestBase::paintCurrent);
        screen.setDaemon(true);
        screen.start();
    }

    /**
     * Keeps the current canvas painted as a device would. The headless host paints on its event
     * thread, the one that also delivers the keys (press), so a paint never runs alongside
     * another paint or a key.
     */
    private static void paintCurrent() {
        while (true) {
            try {
                Displayable current = app().display.getCurrent();
                if (current == app().canvas) {
                    app().canvas.repaint();
                }
                Thread.sleep(50);
            } catch (Exception e) {
                // a screen half-built by the app's own thread is painted on the next round
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static AppContext app() {
        return AppContext.getInstance();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    protected static void waitForScreen(Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(app().canvas.currentScreen));
    }

    /** The key wizard: the left soft key, then the right one, then the right one again to go on. */
    protected static void passKeyWizard() throws Exception {
        KeyWizardCanvas wizard = app().keyWizardCanvas;
        wizard.keyPressed(-6);
        wizard.keyPressed(-7);
        wizard.keyPressed(-7);
    }

    protected static void press(int keyCode) throws Exception {
        Thread.sleep(200);
        DisplayAccess device = MIDletBridge.getMIDletAccess().getDisplayAccess();
        device.keyPressed(keyCode);
        device.keyReleased(keyCode);
        Thread.sleep(200);
    }

    protected static void leftSoft() throws Exception {
        press(app().canvas.leftKeyCode);
    }

    protected static void rightSoft() throws Exception {
        press(app().canvas.rightKeyCode);
    }

    protected static void fire() throws Exception {
        press(app().canvas.getKeyCode(Canvas.FIRE));
    }

    protected static void down() throws Exception {
        press(app().canvas.getKeyCode(Canvas.DOWN));
    }

    /** A cold start through the setup wizard, skipped at its first step, to the main menu. */
    protected static void startToMainMenu() throws Exception {
        passKeyWizard();
        waitForScreen(InfoScreen.class);
        rightSoft();
        waitForScreen(Sessions.class);
        rightSoft();
        waitForScreen(MainMenu.class);
    }
}
