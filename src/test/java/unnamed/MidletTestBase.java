package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import standin.StandInServer;

/**
 * Starts the stand-in data server and the MIDlet in MicroEmulator's headless host inside this JVM,
 * then gives the tests the user's keys. Each test class runs in a JVM of its own (see the pom), so
 * it starts on an empty record store.
 */
public abstract class MidletTestBase {

    /**
     * Shared by every test of the class. requests() locks on this object.
     */
    protected static StandInServer server;

    /** What MicroEmulator was asked to hand to the device (its platformRequest reports each URL). */
    protected static final List<String> handed = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startServerAndMidlet() throws Exception {
        // Port 0 takes any free port, and port() reports the one bound.
        server = new StandInServer(0, new File("stubs/server/world.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        Message.addListener((level, title, text, t) -> handed.add(text));
        // The system class loader makes this JVM and the MIDlet share one set of classes, so
        // AppContext statics read here are the app's own.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "cricket.jad",
                "com.rennevan.autumn.main.MainMidlet"});
        waitFor("the key wizard", () -> app().keyWizardCanvas != null && app().canvas != null);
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

    interface Steps {
        void run() throws Exception;
    }

    /** The requests the stand-in has served so far from the given one on, in order, in one copy. */
    protected static List<String> requests(int from) {
        // Copied under the server's lock, so the list returned does not change as more requests
        // arrive.
        synchronized (server) {
            return new ArrayList<String>(server.log.subList(from, server.log.size()));
        }
    }

    /** Runs the steps with the app's requests answered from another data file, then from world.txt again. */
    protected static void answeredFrom(String data, Steps steps) throws Exception {
        StandInServer other = new StandInServer(0, new File(data));
        // Only the port changes; the proxy host stays 127.0.0.1. It is restored in finally even
        // when the steps fail.
        System.setProperty("http.proxyPort", Integer.toString(other.port()));
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", Integer.toString(server.port()));
            other.stop();
        }
    }

    protected static void waitFor(String what, Condition c) throws Exception {
        // Each wait gets 30 s and checks every 100 ms.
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

    /**
     * A key as a user presses it. The screens drop keys while a request runs or before they have
     * drawn their last change, so the key waits, at most 10 s, until the canvas has been painted
     * and neither holds; a screen still flagged after three paints never clears its flag. The check
     * runs on the event thread just before the key is queued there, so a screen redrawn by the
     * app's own threads meanwhile is seen. Returns once the app has handled the key.
     */
    protected static void press(int keyCode) throws Exception {
        DisplayAccess device = MIDletBridge.getMIDletAccess().getDisplayAccess();
        long end = System.currentTimeMillis() + 10000;
        AtomicInteger paints = new AtomicInteger();
        AtomicBoolean sent = new AtomicBoolean();
        while (true) {
            app().canvas.repaint(); // the headless host paints only when asked
            boolean ran = onEventThread(() -> {
                // The key goes at once when the canvas is not showing (a TextBox is) or the 10 s
                // are up. Otherwise it waits until no request runs and the screen is either
                // unflagged or has had more than three paints.
                if (app().display.getCurrent() != app().canvas || System.currentTimeMillis() > end
                        || !app().getNetwork().running && (!app().canvas.currentScreen.needsRedraw
                                || paints.incrementAndGet() > 3)) {
                    device.keyPressed(keyCode);
                    device.keyReleased(keyCode);
                    sent.set(true);
                }
            });
            // If the event thread did not answer within 5 s, the loop stops without sending the
            // key.
            if (!ran || sent.get()) {
                break;
            }
            Thread.sleep(50);
        }
        // An empty task queued behind the key returns only after the key has been handled.
        onEventThread(() -> { });
    }

    /** Runs r on the event thread, which delivers keys and paints, after all queued there; false if not in 5 s. */
    private static boolean onEventThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        app().display.callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        // false after 5 s. The task stays queued and may still run later.
        return done.await(5, TimeUnit.SECONDS);
    }

    /** FIRE opens the focused field's native TextBox; the text is typed and its OK pressed. */
    protected static void type(String text) throws Exception {
        fire();
        waitFor("a text box", () -> app().display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) app().display.getCurrent();
        box.setString(text);
        // These Displayable methods are not public, so reflection reads the box's listener and
        // commands.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        // The first command on the box is taken as its OK.
        Command ok = (Command) ((Vector<?>) commands.invoke(box)).elementAt(0);
        ((CommandListener) listener.invoke(box)).commandAction(ok, box);
        waitFor("the canvas", () -> app().display.getCurrent() == app().canvas);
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

    /** OK on the dialog over a live match's page, then Back to the list and Back to the main menu. */
    protected static void okThenBackToTheMainMenu() throws Exception {
        rightSoft(); // OK
        waitFor("the dialog closed", () -> !app().canvas.menuOpen);
        rightSoft(); // Back
        waitForScreen(LiveMatchesScreen.class);
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    /** A cold start through the setup wizard, skipped at its first step, to the main menu. */
    protected static void startToMainMenu() throws Exception {
        passKeyWizard();
        waitForScreen(InfoScreen.class);
        // The first right soft press leaves the info text, and the second skips the setup wizard
        // at Sessions.
        rightSoft();
        waitForScreen(Sessions.class);
        rightSoft();
        waitForScreen(MainMenu.class);
    }
}
