package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.MessageConnection;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * My Profile (register, update, restore) and Feedback. The tests share one run of the MIDlet and
 * follow each other in name order: a user who leaves a field empty, registers, updates the profile,
 * restores an account the server already holds for an e-mail, and sends feedback.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest extends MidletTestBase {

    /** Menu soft key, then the popup entry (2 Feedback, 3 My Profile). */
    private static void openFromPopup(int entry) throws Exception {
        // The popup must be closed first, or the left soft key would act on an open dialog instead
        // of opening the menu.
        waitFor("the main menu", () -> app().canvas.currentScreen == app().mainMenu && !app().canvas.menuOpen);
        leftSoft();
        for (int i = 0; i < entry; i++) {
            down();
        }
        fire();
    }

    private static void waitForDialog(String text) throws Exception {
        Field shown = MessageBox.class.getDeclaredField("text");
        shown.setAccessible(true);
        // Matches only while a dialog is open and its text is exactly equal.
        waitFor("the dialog \"" + text + "\"", () -> app().canvas.menuOpen && text.equals(shown.get(app().getMessageBox())));
    }

    private static boolean serverGot(String request) {
        synchronized (server) {
            // Prefix match: a request passes when its log line starts with the given text,
            // whatever parameters follow.
            for (String line : server.log) {
                if (line.startsWith(request)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A user with a known phone who has not registered (as with a JAD phone property). */
    private static void signOut() {
        // Entry 0 holds the user code and entry 2 the e-mail. Entry 1, the phone, is kept.
        app().settings.setEntry("", 0);
        app().settings.setEntry("", 2);
    }

    /** Up to the form's first row, then down to the given one. */
    private static void row(int row) throws Exception {
        // Six UPs reach the first row from any of the form's first seven rows, as long as UP does
        // not wrap at the top.
        for (int i = 0; i < 6; i++) {
            press(app().canvas.getKeyCode(Canvas.UP));
        }
        for (int i = 0; i < row; i++) {
            down();
        }
    }

    /**
     * Cricket Genius (its text first on the first visit), Current Quiz (world.txt's quiz 501), Reply.
     * A reply sets the app's busy mode, in which the form is built without age, gender and state.
     */
    private static void replyToTheCurrentQuiz(boolean firstVisit) throws Exception {
        for (int i = 0; i < 5; i++) {
            down();
        }
        fire();
        if (firstVisit) {
            waitForScreen(InfoScreen.class);
            rightSoft(); // OK
        }
        waitForScreen(MainMenuScreen.class);
        down();
        down();
        fire(); // Current Quiz
        waitFor("the quiz", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 11);
        leftSoft(); // Reply
    }

    @Test
    public void a_anEmptyRequiredFieldGetsTheFormsMessageAndSendsNothing() throws Exception {
        // Only this test starts the MIDlet. The name order runs it first, and the rest continue
        // from the screen each one leaves.
        startToMainMenu();
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        type("Asha Rao");
        // Rows are name, age, gender, phone and e-mail, so three DOWNs from the name reach the
        // phone.
        down();
        down();
        down();
        type("9822200005"); // e-mail left empty
        leftSoft(); // Register
        waitForDialog("Fields with * are mandatory.");
        // A form that fails its own check neither contacts the server nor starts the SMS check.
        assertFalse(serverGot("user/"));
        assertNull(SmsVerifier.instance);
        rightSoft(); // OK
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void b_registerChecksThePhoneBySmsThenStoresTheUserCodeAndKeepsTheFields() throws Exception {
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        // Not yet registered, so the form is in register mode rather than edit mode.
        assertFalse(app().getRegistrationForm().editMode);
        type("Asha Rao");
        down();
        type("29");
        down();
        down();
        type("9822200005");
        down();
        type("asha@example.com");
        leftSoft(); // Register
        waitFor("the registration", () -> serverGot("user/user-reg.action"));
        // the check's text to the phone's own port came back, from the number typed
        assertEquals("9822200005", SmsVerifier.instance.senderAddress);
        // The request carries sex=Male although no gender was chosen, and an empty state.
        assertTrue(serverGot("user/user-reg.action?jc=44&phone=9822200005&email=asha@example.com&name=Asha Rao&age=29&sex=Male&state=&ma=Y"));
        // The code the registration returns starts with U, unlike restored codes such as R902.
        waitFor("the user code", () -> app().settings.getEntry(0).startsWith("U"));
        waitForScreen(MainMenu.class);
        // Entries 1, 2, 10, 17 and 18 hold phone, e-mail, name, age and gender.
        assertEquals("9822200005", app().settings.getEntry(1));
        assertEquals("asha@example.com", app().settings.getEntry(2));
        assertEquals("Asha Rao", app().settings.getEntry(10));
        assertEquals("29", app().settings.getEntry(17));
        assertEquals("Male", app().settings.getEntry(18));
    }

    @Test
    public void c_updateWhenRegisteredSendsTheChangedProfile() throws Exception {
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        RegistrationForm form = app().getRegistrationForm();
        assertTrue(form.editMode);
        assertEquals("Asha Rao", form.nameBox.getString());
        assertEquals("9822200005", form.phoneBox.getString());
        // One DOWN from the name reaches age.
        down();
        type("30");
        leftSoft(); // Update
        waitForDialog("Your profile has been updated successfully.");
        assertTrue(serverGot("user/user-pro-update.action?jc=47&email=asha@example.com&name=Asha Rao&phone=9822200005&age=30&sex=Male&state=&ma=Y"));
        assertEquals("30", app().settings.getEntry(17));
        rightSoft(); // OK
        waitForScreen(MainMenu.class);
    }

    @Test
    public void d_restoreLoadsTheChosenAccountIntoTheSettings() throws Exception {
        signOut();
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        down();
        down();
        down();
        down();
        type("ravi@example.com"); // the server holds two accounts for it (world.txt)
        leftSoft(); // Register
        waitForScreen(ItemStore.class);
        down(); // the second account
        leftSoft(); // Restore
        waitForDialog("Your profile has been restored successfully");
        assertTrue(serverGot("user/load-user-profile.action?uid=902&"));
        assertEquals("R902", app().settings.getEntry(0));
        assertEquals("Ravi Kumar Jr", app().settings.getEntry(10));
        assertEquals("9811100002", app().settings.getEntry(1));
        assertEquals("ravi@example.com", app().settings.getEntry(2));
        assertEquals("Male", app().settings.getEntry(18));
        // The restore replaces the age of 30 stored by c with the account's 17.
        assertEquals("17", app().settings.getEntry(17));
        rightSoft(); // OK
        waitForScreen(MainMenu.class);
    }

    @Test
    public void e_feedbackSendsAnUnregisteredUserToMyProfileFirstAndBack() throws Exception {
        signOut();
        openFromPopup(2);
        waitForScreen(SuggestionScreen.class);
        type("Scores");
        down();
        type("Faster updates please");
        leftSoft(); // Send
        waitFor("the register-now dialog", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 26);
        leftSoft(); // Yes
        waitForScreen(RegistrationForm.class);
        down();
        down();
        down();
        down();
        type("meera@example.com");
        leftSoft(); // Register
        waitForDialog("Thank you for registering with PitchPal.");
        waitForScreen(SuggestionScreen.class);
        String userCode = app().settings.getEntry(0);
        // The subject and text typed before registering are still in the form, so Send alone
        // submits them.
        rightSoft(); // OK
        leftSoft(); // Send
        waitForDialog("Suggestion submitted successfully. Thank you for your feedback.");
        // The suggestion carries the user code the registration just stored.
        assertTrue(serverGot("user/user-suggestion.action?suggsub=Scores&suggdesc=Faster updates please&ivu=Y&uc=" + userCode + "&"));
        assertEquals(userCode, app().settings.getEntry(0));
        assertEquals("meera@example.com", app().settings.getEntry(2));
    }

    @Test
    public void f_aShorterAccountListIsShownWholeAndItsHighlightedAccountRestored() throws Exception {
        rightSoft(); // OK: e leaves its dialog over the main menu
        signOut();
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        row(4);
        type("ravi@example.com");
        leftSoft(); // Register: world.txt holds two accounts for it
        waitForScreen(ItemStore.class);
        down(); // the second
        // Back without restoring, so the next Register asks the server again.
        rightSoft(); // Back
        waitForScreen(RegistrationForm.class);
        answeredFrom("stubs/server/world-one-account.txt", () -> {
            leftSoft(); // Register again: now the server holds one
            waitForScreen(ItemStore.class);
            waitFor("the list drawn", () -> !app().getItemStore().needsRedraw);
            // No DOWN before Restore: the single account is the highlighted one, R903.
            leftSoft(); // Restore
            waitForDialog("Your profile has been restored successfully");
        });
        assertEquals("R903", app().settings.getEntry(0));
        assertEquals("Ravi Shankar", app().settings.getEntry(10));
        rightSoft(); // OK
    }

    @Test
    public void g_aSecondPhoneCheckInOneRunIsSentAndVerified() throws Exception {
        // b checked a phone by SMS; now a user without a phone registers
        signOut();
        // The phone is cleared too, so the only number checked is the one typed, 9822200008.
        app().settings.setEntry("", 1);
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        row(3);
        type("9822200008");
        down();
        type("kiran@example.com");
        leftSoft(); // Register
        waitFor("the registration", () -> serverGot("user/user-reg.action?jc=44&phone=9822200008&email=kiran@example.com&"));
        // The verifier runs a second time in the same process and reports the new sender.
        assertEquals("9822200008", SmsVerifier.instance.senderAddress);
        waitFor("the user code", () -> app().settings.getEntry(0).startsWith("U"));
        waitForScreen(MainMenu.class);
    }

    @Test
    public void h_aPhoneCheckThatCannotListenForItsTextEndsInTheFailureMessage() throws Exception {
        signOut();
        app().settings.setEntry("", 1);
        // another application holds the port the check listens on
        MessageConnection other = (MessageConnection) Connector.open("sms://:3590");
        try {
            openFromPopup(3);
            waitForScreen(RegistrationForm.class);
            row(3);
            type("9822200007");
            down();
            type("dev@example.com");
            leftSoft(); // Register
            waitForDialog("Sorry, An error occured in varification process. Please check your phone number or try again after few minutes.");
            // Failure leaves no verifier and sends no registration for the number.
            assertNull(SmsVerifier.instance);
            assertFalse(serverGot("user/user-reg.action?jc=44&phone=9822200007"));
        } finally {
            // Closed in finally, so the port is free again for later tests even when an assertion
            // fails.
            other.close();
        }
        rightSoft(); // OK
        rightSoft(); // Back
        waitForScreen(MainMenu.class);
    }

    @Test
    public void i_afterAQuizReplyTheProfileUpdateSendsTheStoredAgeAndGender() throws Exception {
        // the account restored in d, as the app keeps it
        app().settings.setEntry("R902", 0);
        app().settings.setEntry("9811100002", 1);
        app().settings.setEntry("ravi@example.com", 2);
        app().settings.setEntry("Ravi Kumar Jr", 10);
        app().settings.setEntry("17", 17);
        app().settings.setEntry("Male", 18);
        // true: this is the run's first visit to Cricket Genius, so its text comes first. j passes
        // false.
        replyToTheCurrentQuiz(true);
        waitForDialog("Sorry, that is not the right answer");
        rightSoft(); // OK
        rightSoft(); // Back
        openFromPopup(3);
        waitForScreen(RegistrationForm.class);
        assertTrue(app().getRegistrationForm().editMode);
        leftSoft(); // Update
        waitForDialog("Your profile has been updated successfully.");
        // Age 17 and gender Male come from the stored settings, although the busy-mode form has no
        // rows for them.
        assertTrue(serverGot("user/user-pro-update.action?jc=47&email=ravi@example.com&name=Ravi Kumar Jr&phone=9811100002&age=17&sex=Male&state=&ma=Y"));
        rightSoft(); // OK
    }

    @Test
    public void j_registeringAfterAQuizReplyIsSentAlsoWithIndiaAsTheCountry() throws Exception {
        signOut();
        // Entry 11 holds the country, for this test only.
        app().settings.setEntry("India", 11);
        replyToTheCurrentQuiz(false);
        waitFor("the register-now dialog", () -> app().canvas.menuOpen && app().getMessageBox().messageType == 26);
        leftSoft(); // Yes
        waitForScreen(RegistrationForm.class);
        row(2); // the form has no age and gender rows
        type("neel@example.com");
        leftSoft(); // Register
        // The phone 9811100002 is the one i stored, since signOut keeps entry 1.
        waitFor("the registration", () -> serverGot("user/user-reg.action?jc=44&phone=9811100002&email=neel@example.com&"));
        waitFor("the user code", () -> app().settings.getEntry(0).startsWith("U"));
        // Cleared so the country does not stay in the shared settings.
        app().settings.setEntry("", 11);
    }
}
