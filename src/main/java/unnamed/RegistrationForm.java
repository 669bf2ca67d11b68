/*
 * Collects a user's registration or profile-update details on a custom-drawn canvas screen, sends
 * them through Scheduler, and applies the server's reply to the stored settings. The constructor
 * builds one native TextBox or List per row, pre-filled from settings, and counts the rows in
 * fieldCount. render draws those rows with their current text, and handleKey moves currentItem
 * between them. FIRE opens the matching native editor, whose OK returns to the canvas through
 * commandAction. handleCommand validates and submits, first running SMS phone verification on a
 * background thread when the number is not yet verified. load then reads the reply stream, whose
 * leading int status selects registration, restored profile, account data or error handling, and
 * most of these paths stop the ServerRequestThread given to handle.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener to receive the native editors' commands and StreamLoader to read
 * reply streams in load; needsRedraw and display come from Screen and drive repainting.
 */
public final class RegistrationForm extends Screen implements CommandListener, StreamLoader
{
    /**
     * Choices for the state List, which is built only when settings entry 11 equals "India"; the
     * selected string itself, not its index, is what gets sent as the state.
     */
    public String[] states = new String[]{"Andhra Pradesh","Arunachal Pradesh","Assam","Bihar","Chhattisgarh","Goa","Gujarat","Haryana","Himachal Pradesh","Jammu and Kashmir","Jharkhand","Karnataka","Kerala","Madhya Pradesh","Maharashtra", "Manipur","Meghalaya","Mizoram","Nagaland","Orissa","Punjab","Rajasthan","Sikkim","Tamil Nadu","Tripura","Uttarakhand","Uttar Pradesh","West Bengal","Other"};
    /**
     * Each row's value lives in its native TextBox or List, and render and submission read
     * straight from these; ageBox, genderList and stateList stay null when their rows are not
     * built.
     */
    public List stateList = null;
    public TextBox phoneBox = null;
    public TextBox emailBox = null;
    public TextBox nameBox = null;
    public TextBox ageBox = null;
    public List genderList = null;
    /**
     * Row indices passed with currentItem when a row's bar is drawn. They are static, so the
     * constructor's assignment affects every instance: a busy form moves phone and email to rows 1
     * and 2 right after name, and a non-busy form restores the order 0 to 5.
     */
    public static int phoneIndex = 3;
    public static int emailIndex = 4;
    public static int nameIndex=0;
    public static int ageIndex = 1;
    public static int genderIndex = 2;
    public static int stateIndex = 5;
    /**
     * Number of focusable rows, used as the DOWN limit and as the Paginator's item count. Example:
     * a non-busy form with a state row counts name, age, gender, phone, email, state and the
     * checkbox row, 7 rows indexed 0 to 6. Without the state row it counts 6, and a busy form
     * counts 3.
     */
    private int fieldCount = 0;
    private String[] genders = {"Male", "Female"};
    /**
     * Request thread registered through handle; stopping it means setting its running flag false
     * and dropping the reference, done on replies, read failures, close and back.
     */
    private ServerRequestThread callback = null;
    private String phoneNumber = null;
    /**
     * Sender address reported by SmsVerifier after verification, written and read by the
     * verification thread through the static accessors.
     */
    private String verifiedPhone = new String();
    /**
     * True once the number is stored, provisioned or verified. While it is false, register starts
     * SMS verification instead of submitting, and a failed reply parse sets it back to false.
     */
    private boolean phoneVerified = false;
    /**
     * State chosen at the last register command; stays empty when no state row exists.
     */
    private String stateName = "";
    /**
     * Focused row, from 0 to fieldCount - 1; focusCurrentField maps it to an editor according to
     * isBusy and whether stateList exists.
     */
    private int currentItem = 0;
    /**
     * Selects update rather than register soft keys in activate, and tells load that a status-1
     * reply carries no leading id string, so it has to match the kind of request that was sent.
     */
    public boolean editMode = false;
    private String marketingText = "Use this information for marketing purposes:";
    private String termsText = "By submitting this form , I am granting my acceptance to the terms and conditions listed on the pitchpal website";
    /**
     * Wrapped lines of the terms and marketing texts, computed once in the constructor for the
     * content width less 36 pixels.
     */
    private String[] termsLines = null;
    private String[] marketingLines=null;
	/**
	 * Created on the first redraw and kept afterwards, so its page layout reflects the size and
	 * row count at that moment.
	 */
	private Paginator scroller;
    /**
     * Keeps render in the scrolled-down layout after focus leaves row 5, until focus reaches row 2
     * again.
     */
    private boolean scrolling=false;

    public RegistrationForm()
    {


        // Entry 32 holds the Y/N checkbox state that render and toggleTerms compare with equals.
        // Setting it to Y here makes the box start checked and ensures the entry is set before
        // either reads it.
        AppContext.getInstance().settings.setEntry("Y", 32);

        // The terms use the normal font and the marketing line the bold font, matching how render
        // draws them; the 36-pixel reserve leaves room for the checkbox and margins.
        this.termsLines = TextUtil.wrapText(this.termsText, AppContext.getInstance().getTahomaNormalFont(), getContentWidth() - 36);
        this.marketingLines = TextUtil.wrapText(this.marketingText, AppContext.getInstance().getTahomaBoldFont(), getContentWidth() - 36);
        // In busy mode only name, phone and email rows exist, so phone and email take rows 1 and
        // 2; the other indices are not used by any busy-mode row.
        if (AppContext.getInstance().isBusy)
        {
            this.phoneIndex = 1;
            this.emailIndex = 2;
        }
        else
        {
            this.phoneIndex = 3;
            this.emailIndex = 4;
            this.nameIndex=0;
            this.ageIndex=1;
            this.genderIndex=2;
            this.stateIndex=5;
        }

        // Name accepts up to 80 characters and starts from settings entry 10 when one is stored.
        this.nameBox = new TextBox("Name:", "", 80, TextField.ANY);
        String name;
        if ((name = AppContext.getInstance().settings.getEntry(10)) != null)
        {
            this.nameBox.setString(name);
        }
        // Every editor gets a single OK command routed to commandAction, which just returns to the
        // canvas; the edited text stays in the box for render and submission.
        this.nameBox.addCommand(new Command("OK", Command.OK, 1));
        this.nameBox.setCommandListener(this);
        this.fieldCount += 1;
        if (!AppContext.getInstance().isBusy) {
            // Age accepts at most 3 characters.
            this.ageBox = new TextBox("Age:", "", 3, TextField.NUMERIC);
            String age;
            if ((age = AppContext.getInstance().settings.getEntry(17)) != null)
            {
                this.ageBox.setString(age);
            }
            this.ageBox.addCommand(new Command("OK", Command.OK, 1));
            this.ageBox.setCommandListener(this);
            this.fieldCount += 1;
        }
        if (!AppContext.getInstance().isBusy) {
            // An exclusive list keeps exactly one entry selected, so getSelectedIndex always gives
            // a gender, initially the first.
            this.genderList = new List("Gender:", List.EXCLUSIVE, this.genders, null);
            this.genderList.addCommand(new Command("OK", Command.OK, 1));
            this.genderList.setCommandListener(this);
            this.fieldCount += 1;
        }
        // Phone accepts up to 15 characters. If a phone
        // property is already known, the number counts as verified and the field is locked.
        this.phoneBox = new TextBox("Phone Number*:", "", 15, TextField.PHONENUMBER);
        if ((AppContext.getInstance().getPhoneProperty()!=null)&&(!AppContext.getInstance().getPhoneProperty().equals("")))
        {
            this.phoneVerified = true;
            this.phoneBox.setString(AppContext.getInstance().getPhoneProperty());
            this.phoneBox.setConstraints(TextField.UNEDITABLE);
        }
        this.phoneBox.addCommand(new Command("OK", Command.OK, 1));
        this.phoneBox.setCommandListener(this);
        this.fieldCount += 1;

        // Runs after the box exists and may overwrite the value just set, preferring settings
        // entry 1 and then the application property "phone".
        loadPhoneNumber();
        // Email accepts up to 80 characters and starts from settings entry 2 when one is stored.
        this.emailBox = new TextBox("Email Address*:", "", 80, TextField.EMAILADDR);
        String email;
        if ((email = AppContext.getInstance().settings.getEntry(2)) != null)
        {
            this.emailBox.setString(email);
        }
        this.emailBox.addCommand(new Command("OK", Command.OK, 1));
        this.emailBox.setCommandListener(this);
        this.fieldCount += 1;
        if (!AppContext.getInstance().isBusy) {
            // The state row is built only when entry 11 is "India"; the extra increment after this
            // block counts the checkbox row, which every non-busy form has.
            if ((AppContext.getInstance().settings.getEntry(11)!=null)&&(AppContext.getInstance().settings.getEntry(11).equals("India")))
            {
                this.stateList = new List("State:", List.EXCLUSIVE, this.states, null);
                this.stateList.addCommand(new Command("OK", Command.OK, 1));
                this.stateList.setCommandListener(this);
                this.fieldCount += 1;
            }
            this.fieldCount += 1;
        }
    }

    /**
     * Keeps the request thread so that the reply, failure, close and back paths can stop it.
     */
    public final void handle(ServerRequestThread callback)
    {
        this.callback = callback;
    }

    /**
     * Any command from a native editor marks the form for redraw and shows the canvas again, so
     * the edited value appears on the next render.
     */
    public final void commandAction(Command c, Displayable d)
    {
        needsRedraw = true;
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
    }

    /**
     * Registration path: it returns to the canvas and hands the six values to
     * Scheduler.registerUser together with this form. Age, gender and state are null for a busy
     * form.
     */
    public final void submitForm(String phone, String email, String name, String age, String gender, String state)
    {
        AppContext.getInstance().midlet.getAppProperty("MIDlet-Version");
        AppContext.getInstance().getDeviceModel();
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
        Scheduler.registerUser(this, phone, email, name, age, gender, state);
    }

    /**
     * Update path used by updateAllCMD. An empty email, or one without "@", shows an error;
     * otherwise Scheduler.updateUserProfile sends the values. The argument order is email, name,
     * phone, unlike submitForm's phone, email, name.
     */
    private void validateAndSubmit(String email, String name, String phone, String age, String gender, String state)
    {
        if (email.equals(""))
        {
            AppContext.getInstance().getMessageBox().show(5, "Error", "Fields with * are mandatory.", true);
        }
        else if (email.indexOf("@") == -1)
        {
                AppContext.getInstance().getMessageBox().show(5, "Error", "You have typed an invalid email address.", true);
        }
        else
        {
            Scheduler.updateUserProfile(this, email, name, phone, age, gender, state);
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
        }
        // Whatever the validation result, the canvas is shown again and a hint that was being
        // shown is cleared and its update restarted.
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
        if (AppContext.getInstance().hintShown) {
            AppContext.getInstance().hintShown = false;
            AppContext.getInstance().getHints().startUpdate();
        }
    }

    public final void load(InputStream input)
    {
        try
        {
            // The image cache is cleared before parsing, whatever status follows.
            AppContext.getInstance().getImageAssets().clearCache();
            // The codec reads ints and strings in the order the server wrote them, so each
            // branch's sequence of reads has to match that reply layout exactly.
            StreamCodec codec = new StreamCodec();
            int status;
            // 1: registration accepted, 3: an existing profile is returned, 2: item data, otherwise an error
            if ((status = codec.readInt(input)) == 1)
            {
                String id;
                if (!this.editMode)
                {
                    // Only a reply to a new registration starts with the user id, which is stored
                    // as entry 0.
                    id = codec.readString(input);
                    AppContext.getInstance().settings.setEntry(id, 0);
                }
                // The server accepted what was typed, so the form's own values become the stored
                // profile: phone as 1, email 2, age 17, gender 18 and name 10, the optional rows
                // only when they were built.
                AppContext.getInstance().settings.setEntry(this.phoneBox.getString(), 1);
                AppContext.getInstance().settings.setEntry(this.emailBox.getString(), 2);
                if (this.ageBox != null)
                {
                    AppContext.getInstance().settings.setEntry(this.ageBox.getString(), 17);
                }
                if (this.genderList != null)
                {
                    AppContext.getInstance().settings.setEntry(this.genderList.getString(this.genderList.getSelectedIndex()), 18);
                }
                AppContext.getInstance().settings.setEntry(this.nameBox.getString(), 10);
                // Marking the app registered and stopping the request thread and the network timer
                // end the wait for this reply.
                MainMidlet.isRegistered = true;
                if (this.callback != null)
                {
                    this.callback.running = false;
                    this.callback = null;
                }
                AppContext.getInstance().getNetwork().stopTimer();
                // awaitingRegistration means registration was started from the suggestion screen.
                // That flow resumes on the suggestion screen, placed below the title bar.
                if (AppContext.getInstance().getSuggestionScreen().awaitingRegistration)
                {
                    AppContext.getInstance().getSuggestionScreen().awaitingRegistration = false;
                    AppContext.getInstance().getMessageBox().show(5, "Success", "Thank you for registering with PitchPal.", true);
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getSuggestionScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                    AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
                }
                else
                {

                    // Outside the suggestion flow, an edit gets a confirmation, the AppContext
                    // reference to this form is cleared, and checkTimeZoneSettings is called.
                    if (editMode)
                    {
                        AppContext.getInstance().getMessageBox().show(5, "Success", "Your profile has been updated successfully.", true);
                    }
                    AppContext.getInstance().cricketRegistrationForm = null;
                    AppContext.getInstance().midlet.checkTimeZoneSettings();
                }
                if (AppContext.getInstance().hintShown)
                {
                    AppContext.getInstance().hintShown = false;
                    AppContext.getInstance().getHints().startUpdate();
                }
                AppContext.getInstance().canvas.refresh();
                System.gc();
                Runtime.getRuntime().gc();
            }
            else if (status == 3)
            {
                // A restored profile arrives as id, name, phone and email strings, then gender,
                // then an int age that is stored as its decimal string (27 becomes "27"), then one
                // more string kept as entry 19.
                String value = codec.readString(input);
                AppContext.getInstance().settings.setEntry(value, 0);

                value = codec.readString(input);
                AppContext.getInstance().settings.setEntry(value, 10);

                value = codec.readString(input);
                AppContext.getInstance().settings.setEntry(value, 1);

                value = codec.readString(input);
                AppContext.getInstance().settings.setEntry(value, 2);

                value = codec.readString(input);
                AppContext.getInstance().settings.setEntry(value, 18);

                int ageInt = codec.readInt(input);
                value = Integer.toString(ageInt);

                AppContext.getInstance().settings.setEntry(value, 17);

                value = codec.readString(input);
                AppContext.getInstance().settings.setEntry(value, 19);

                MainMidlet.isRegistered = true;
                if (this.callback != null)
                {
                    this.callback.running = false;
                    this.callback = null;
                }
                AppContext.getInstance().getNetwork().stopTimer();
                if (AppContext.getInstance().getSuggestionScreen().awaitingRegistration)
                {
                    AppContext.getInstance().getSuggestionScreen().awaitingRegistration = false;
                    // The message depends on whether cricketItemStore exists; the same choice is
                    // made in both navigation branches.
                    if (AppContext.getInstance().cricketItemStore == null)
                    {
                        AppContext.getInstance().getMessageBox().show(5, "Success", "Dear User, you are already registered with PitchPal. Your primary profile has been restored successfully", true);
                    }
                    else
                    {
                        AppContext.getInstance().getMessageBox().show(5, "Success", "Your profile has been restored successfully", true);
                    }
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getSuggestionScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                    AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
                }
                else
                {
                    if (AppContext.getInstance().cricketItemStore == null)
                    {
                        AppContext.getInstance().getMessageBox().show(5, "Success", "Dear User, you are already registered with PitchPal. Your primary profile has been restored successfully", true);
                    }
                    else
                    {
                        AppContext.getInstance().getMessageBox().show(5, "Success", "Your profile has been restored successfully", true);
                    }
                    AppContext.getInstance().cricketRegistrationForm = null;
                    AppContext.getInstance().midlet.checkTimeZoneSettings();
                }
                if (AppContext.getInstance().hintShown)
                {
                    AppContext.getInstance().hintShown = false;
                    AppContext.getInstance().getHints().startUpdate();
                }
                AppContext.getInstance().canvas.refresh();
                System.gc();
                Runtime.getRuntime().gc();
            }
            else if (status == 2)
            {
                // Account data goes to the item store, which reads the rest of the stream from the
                // same codec; this branch returns while leaving the request thread and the timer
                // running.
                AppContext.getInstance().getItemStore().parseAccounts(codec, input);
                return;
            }
            else
            {
                // The error record holds its own int status, then a title and a message. Only
                // statuses 0x0C and 0x16 carry a following URL, kept in platformRequestUrl for 0x0C
                // and in canvas.url for 0x16. That status is also passed to show as the dialog type.
                status = codec.readInt(input);
                // The title and message are read before the optional URL, since the URL follows
                // them in the stream.
                String title = codec.readString(input);
                String errorMessage = codec.readString(input);
                AppContext.getInstance().getNetwork().stopTimer();
                if (status == 0x0C)
                {
                    AppContext.platformRequestUrl = codec.readString(input);
                }
                else if (status == 0x16)
                {
                    AppContext.getInstance().canvas.url = codec.readString(input);
                }
                AppContext.getInstance().midlet.checkTimeZoneSettings();
                AppContext.getInstance().getMessageBox().show(status, title, errorMessage, true);
                if (this.callback != null)
                {
                    this.callback.running = false;
                    this.callback = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        catch (Exception exception) {
            // A read failure also stops the request thread and the timer, so the wait ends even
            // when the stream was cut off partway.
            exception.printStackTrace();
            if (this.callback != null) {
                this.callback.running = false;
                this.callback = null;
            }
            AppContext.getInstance().getNetwork().stopTimer();
            // The cleared phone is typed again, so it has to be verified again.
            this.phoneVerified = false;
            this.phoneBox.setString("");
            this.phoneBox.setConstraints(TextField.PHONENUMBER);
            // A reply that could not be read is reported, over the form to send it again.
            if (exception instanceof IOException)
            {
                AppContext.getInstance().getMessageBox().show(5, "Info", "Profile info is not available. Please retry later.", true);
                AppContext.getInstance().canvas.show(this, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        }
    }

    /**
     * Ends any pending request for this form before resetting the refresh time.
     */
    public final void close()
    {
        if (this.callback != null)
        {
            this.callback.running = false;
            this.callback = null;
        }
        // Resetting lastUpdateTime to 0 makes the next refresh check treat the data as stale.
        AppContext.getInstance().lastUpdateTime = 0L;
    }

    /**
     * A stored or provisioned number counts as verified: it is written back to entry 1, so a
     * number taken from the application property is remembered, and the box is locked against
     * editing.
     */
    private boolean loadPhoneNumber()
    {
        this.phoneNumber = AppContext.getInstance().settings.getEntry(1);
        if (this.phoneNumber == null) {
            this.phoneNumber = AppContext.getInstance().midlet.getAppProperty("phone");
        }
        if ((this.phoneNumber != null)&&(!this.phoneNumber.equals("")))
        {
            AppContext.getInstance().settings.setEntry(this.phoneNumber, 1);
            this.phoneVerified = true;
            this.phoneBox.setString(this.phoneNumber);
            this.phoneBox.setConstraints(TextField.UNEDITABLE);
        }
        return false;
    }

    /**
     * editMode picks the left soft key, registerCommand for a new form or updateAllCMD for
     * editing, and handleCommand routes each to its own submission path; back is offered in both
     * cases.
     */
    public final void activate()
    {
        if (!this.editMode)
        {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().registerCommand, AppContext.getInstance().backCommand, true);
        }
        else
        {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().updateAllCMD, AppContext.getInstance().backCommand, true);
        }
    }

    /**
     * All drawing happens in render, into the canvas back buffer.
     */
    public final void paint(Graphics g)
    {
    }

    public final void handleKey(int keyCode)
    {
        // While a message box is open, keys go to it and the form's focus does not move.
        if (AppContext.getInstance().canvas.menuOpen)
        {
            AppContext.getInstance().getMessageBox().handleKey(keyCode);
            super.display.refresh();
            return;
        }
        // Keys are matched by game action rather than by raw key code.
        int gameAction=AppContext.getInstance().canvas.getGameAction(keyCode);
        switch (gameAction)
        {
            // UP is ignored while loading. Above row 0, the view scrolls up
            // when focus rises past the top visible row.
            case Canvas.UP:
                if (!AppContext.getInstance().isLoading)
                {
                    if (this.currentItem > 0)
                    {
                        this.currentItem -= 1;
                        if(this.currentItem<this.scroller.offset)
                        {
                            this.scroller.scrollUp();
                        }
                        needsRedraw = true;
                        super.display.refresh();
                        return;
                    }
                }
                break;
            // On DOWN, focus stops at fieldCount - 1 and the view scrolls down once
            // focus reaches the page end.
            case Canvas.DOWN:
                if (this.currentItem < this.fieldCount - 1)
                {
                    this.currentItem += 1;
                    if(this.currentItem>=this.scroller.end)
                    {
                        this.scroller.scrollDown();
                    }
                    needsRedraw = true;
                    super.display.refresh();
                    return;
                }
                break;
            // FIRE opens the editor for the focused row, or toggles the
            // checkbox.
            case Canvas.FIRE:
                focusCurrentField();
                break;
        }
    }

    public final void handleKeyReleased(int keyCode)
    {
    }

    /**
     * Handles the soft-key and message-box commands; each branch compares by identity against the
     * shared command objects in AppContext.
     */
    public final void handleCommand(ScreenCommand command)
    {
        // Back abandons the form: checkTimeZoneSettings is called, the request thread is stopped,
        // and the AppContext reference to this form is cleared.
        if (command == AppContext.getInstance().backCommand)
        {
            AppContext.getInstance().midlet.checkTimeZoneSettings();
            if (this.callback != null)
            {
                this.callback.running = false;
                this.callback = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            AppContext.getInstance().cricketRegistrationForm = null;
        }else if(command == AppContext.getInstance().registerCommand)
        {
            // The state is read before validation, so stateName holds the current selection when
            // the form is sent. A form built in isBusy mode has no state row.
            if ((AppContext.getInstance().settings.getEntry(11)!=null)&&(AppContext.getInstance().settings.getEntry(11).equals("India"))&&(this.stateList!=null))
            {
                this.stateName = this.stateList.getString(this.stateList.getSelectedIndex());
            }
            // Phone and email are mandatory, and an email without "@" gets the same
            // mandatory-fields message; each check returns before anything is sent.
            if ((this.phoneBox.getString().equals(""))||(this.emailBox.getString().equals("")))
            {
                AppContext.getInstance().getMessageBox().show(5, "Error", "Fields with * are mandatory.", true);
                return;
            }
            if (this.emailBox.getString().indexOf("@") == -1)
            {
                AppContext.getInstance().getMessageBox().show(5, "Error", "Fields with * are mandatory.", true);
                return;
            }
            // An unverified number goes through SMS verification first, and submission then
            // happens inside the thread only after the verifier replies with a non-empty sender
            // address.
            if (!this.phoneVerified)
            {
                AppContext.getInstance().getMessageBox().show(28, "Please Wait", "Dear user, we are authenticating your phone number. Please wait...", true);
                // Runs off the event thread because it blocks, polling the verifier's replied flag
                // once per second until it is set.
                new Thread()
                {
                    public final void run()
                    {
                        SmsVerifier.getInstance().sendVerification(RegistrationForm.this.phoneBox.getString());
                        while (!SmsVerifier.getInstance().replied)
                        {
                            try
                            {
                                sleep(1000L);
                            }
                            catch (Exception e)
                            {
                                continue;
                            }
                        }
                        // The reply's sender address is taken as the verified number and replaces
                        // whatever was typed in the box.
                        RegistrationForm.setVerifiedPhone(RegistrationForm.this,SmsVerifier.getInstance().senderAddress);
                        if ((RegistrationForm.getVerifiedPhone(RegistrationForm.this)==null)||(RegistrationForm.getVerifiedPhone(RegistrationForm.this).equals("")))
                        {
                            // The verifier instance is cleared and phoneVerified stays false, so
                            // the next register press starts verification again.
                            SmsVerifier.instance = null;
                            AppContext.getInstance().getMessageBox().show(6, "Failure", "Sorry, An error occured in varification process. Please check your phone number or try again after few minutes.", true);
                            RegistrationForm.setPhoneVerified(RegistrationForm.this,false);
                        }
                        else if (RegistrationForm.getVerifiedPhone(RegistrationForm.this) != null)
                        {
                            RegistrationForm.setPhoneVerified(RegistrationForm.this,true);
                            RegistrationForm.this.phoneBox.setString(RegistrationForm.getVerifiedPhone(RegistrationForm.this));
                            RegistrationForm.this.phoneBox.setConstraints(TextField.UNEDITABLE);

                            AppContext.getInstance().settings.setEntry(RegistrationForm.getVerifiedPhone(RegistrationForm.this), 1);
                            RegistrationForm.this.phoneBox.setString(RegistrationForm.getVerifiedPhone(RegistrationForm.this));
                            RegistrationForm.this.phoneBox.setConstraints(TextField.UNEDITABLE);
                            // The success box stays up for three seconds, is then closed by
                            // clearing menuOpen, and the form is submitted with the verified
                            // number.
                            AppContext.getInstance().getMessageBox().show(28, "Success", "Phone Number has been verified successfully.", true);
                            try
                            {
                                Thread.sleep(3000L);
                            }
                            catch (InterruptedException e) {
                            }
                            AppContext.getInstance().canvas.menuOpen = false;
                            // Age, gender and state are sent only from non-busy forms, which are
                            // the ones that built those rows.
                            if (!AppContext.getInstance().isBusy) {
                                RegistrationForm.this.submitForm(RegistrationForm.this.phoneBox.getString(), RegistrationForm.this.emailBox.getString(), RegistrationForm.this.nameBox.getString(), RegistrationForm.this.ageBox.getString(), RegistrationForm.this.genderList.getString(RegistrationForm.this.genderList.getSelectedIndex()), RegistrationForm.getStateName(RegistrationForm.this));
                            }
                            else
                            {
                                RegistrationForm.this.submitForm(RegistrationForm.this.phoneBox.getString(), RegistrationForm.this.emailBox.getString(), RegistrationForm.this.nameBox.getString(), null, null, null);
                            }
                        }
                    }
                }.start();
            }
            else
            {
                // An already verified number is submitted at once, with stateName refreshed just
                // above.
                if (this.phoneVerified)
                {
                    if (!AppContext.getInstance().isBusy) {
                        submitForm(this.phoneBox.getString(), this.emailBox.getString(), this.nameBox.getString(), this.ageBox.getString(), this.genderList.getString(this.genderList.getSelectedIndex()), this.stateName);
                    }
                    else
                    {
                        submitForm(this.phoneBox.getString(), this.emailBox.getString(), this.nameBox.getString(), null, null, null);
                    }
                }
            }
        }else
        {
            if (command == AppContext.getInstance().okCommand)
            {
                // Dismisses the open message box and repaints the form beneath it.
                AppContext.getInstance().canvas.menuOpen = false;
                this.needsRedraw = true;
                super.display.refresh();
            }
            else if (command == AppContext.getInstance().updateCommand)
            {
                AppContext.getInstance().sendPlatformRequest();
            }
            else if (command == AppContext.getInstance().updateAllCMD)
            {
                // Edit path: the state is read only from a state row that exists while entry 11 is
                // "India"; otherwise an empty string is sent.
                String state = "";
                if ((AppContext.getInstance().settings.getEntry(11)!=null)&&(AppContext.getInstance().settings.getEntry(11).equals("India"))&&(this.stateList!=null))
                {
                    state = this.stateList.getString(this.stateList.getSelectedIndex());
                }
                // A form built in isBusy mode has no age and gender rows; the stored ones are sent
                // unchanged then.
                if (this.ageBox == null)
                {
                    validateAndSubmit(this.emailBox.getString(), this.nameBox.getString(), this.phoneBox.getString(), AppContext.getInstance().settings.getEntry(17), AppContext.getInstance().settings.getEntry(18), state);
                }
                else
                {
                    validateAndSubmit(this.emailBox.getString(), this.nameBox.getString(), this.phoneBox.getString(), this.ageBox.getString(), this.genderList.getString(this.genderList.getSelectedIndex()), state);
                }
            }
            else if (command == AppContext.getInstance().restoreCommand)
            {
                AppContext.getInstance().canvas.menuOpen = false;
                this.needsRedraw = true;
                super.display.refresh();
                // Fetches the profile of the account highlighted in the message box's list.
                Scheduler.fetchUserProfile(this, AppContext.getInstance().getMessageBox().getSelectedItem().accountId);
            }
        }
    }

    /**
     * Draws only when needsRedraw is set, clearing the flag first. Either way it resets the clip
     * and returns the canvas back buffer, so an unchanged frame is reused.
     */
    public final Image render(Graphics g)
    {
        if (this.needsRedraw)
        {
            this.needsRedraw = false;
            g.setColor(16777215);
            g.fillRect(0, 0, getContentWidth(), getContentHeight());
            int y = 2;
            int headerHeight = 0;
            int extraRows = 0;
            int margin = 0;
            int clipOffset = 0;
            // Layout depends on content width. At most 240 moves the checkbox down 6 pixels, and
            // at most 176 adds one row to the page count when there is no state row and uses
            // margin 3. Wider screens use margin 4 and, from 240 up, reserve the header image
            // height.
            if (getContentWidth() <= 240) {
                clipOffset = 6;
            }
            if (getContentWidth() <= 176)
            {
                if (this.stateList == null) {
                    extraRows = 1;
                }
                y += 2;
                margin = 3;
            }
            else {
                if (getContentWidth() >= 240) {
                    headerHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
                }
                margin = 4;
            }

            if(this.scroller==null)
            {

                // The third argument is how many rows fit, the available height divided by a field
                // image height plus margin. For example, 300 pixels left with a 26-pixel field and
                // margin 4 gives 300 / 30 = 10 rows.
                this.scroller=new Paginator(this.fieldCount + extraRows, getContentHeight() - headerHeight, (getContentHeight() - headerHeight) / (AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin));
                System.out.println("In the registeration: "+this.scroller.pageCount+" .. "+this.scroller.count);
            }
            // From 320 wide, rows pack tighter with margin 1 starting at y 1; this is applied
            // after the Paginator was built with the larger margin.
            if(getContentWidth()>=320)
            {
                 margin=1;
                 y=1;
            }
            int barLength;
            // Bars are 160 wide between 177 and 239 pixels and 105 otherwise; the jump scrolling
            // below runs only for the 105 case.
            if ((getContentWidth()>176)&&(getContentWidth()<240))
            {
               barLength=160;
            }else
            {
                 // On scrollable pages the view jumps rather than following focus row by row. Row
                 // 2 scrolls up three times and leaves the scrolled mode, while row 5, or any row
                 // while scrolling is set, scrolls down and starts drawing at a negative y so that
                 // the lower rows come into view.
                 if (this.scroller.scrollable)
                 {
                     if(this.currentItem==2)
                    {
                         this.scrolling=false;
                        if (getContentWidth() >= 320) {
                            headerHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
                        }
                        this.scroller.scrollUp();
                        this.scroller.scrollUp();
                        this.scroller.scrollUp();
                     }
                    else if((this.currentItem==5)||(this.scrolling))
                    {
                        this.scroller.scrollDown();
                         if (getContentWidth() >= 320) {
                             headerHeight = 0;
                        }
                        this.scrolling=true;
                        if(this.stateList==null)
                        {
                            // The upward shift is 47 pixels without a state row and 72 with one,
                            // since the state row adds height above the checkbox.
                            y=-47;
                        }else
                        {
                            y=-72;
                        }
                    }
                 }
                 barLength=105;
            }
            // Every text draw sets BitmapFont.activeFont first, because the font is a shared
            // static and drawField changes it.
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;
            // Screens 240 wide or more draw a title image with centred text and start the rows 7
            // pixels below it.
            if (getContentWidth() >= 240) {
                g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, y, 0);
                TextUtil.drawText("Registeration Screen", (getContentWidth() - BitmapFont.activeFont.stringWidth("Registeration Screen")) / 2, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                y += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 7;
            }
            // Each row draws its bar at x 55 with its row index and currentItem, draws its value
            // clipped inside the bar, and draws its label at x 5, then advances y by the field
            // height plus margin.
            AppContext.getInstance().drawTiledBar(g, barLength, 55, y, this.nameIndex, this.currentItem);
            drawField(g, 55, y + 2, this.nameBox.getString(), this.needsRedraw, false);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;
            TextUtil.drawText("Name:", 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

            y += AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin;
            // The age and gender rows are drawn only when their editors were built, so a busy form
            // goes straight from name to phone.
            if (this.ageBox != null)
            {
                AppContext.getInstance().drawTiledBar(g, barLength, 55, y, this.ageIndex, this.currentItem);
                drawField(g, 55, y + 2, this.ageBox.getString(), this.needsRedraw, false);
                BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                BitmapFont.activeFont.rowOffset = 0;
                TextUtil.drawText("Age:", 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                y += AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin;
            }
            if (this.genderList != null)
            {
                AppContext.getInstance().drawTiledBar(g, barLength, 55, y, this.genderIndex, this.currentItem);
                drawField(g, 55, y + 2, this.genderList.getString(this.genderList.getSelectedIndex()), this.needsRedraw, false);
                BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                BitmapFont.activeFont.rowOffset = 0;
                TextUtil.drawText("Gender:", 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                y += AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin;
            }
            AppContext.getInstance().drawTiledBar(g, barLength, 55, y, this.phoneIndex, this.currentItem);
            drawField(g, 55, y + 2, this.phoneBox.getString(), this.needsRedraw, false);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;
            TextUtil.drawText("Phone*:", 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

            y += AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin;
            AppContext.getInstance().drawTiledBar(g, barLength, 55, y, this.emailIndex, this.currentItem);
            drawField(g, 55, y + 2, this.emailBox.getString(), this.needsRedraw, false);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;
            TextUtil.drawText("Email*:", 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
            y += AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin;

            if (this.stateList!=null)
            {
                // Entry 11 is checked again here, so the state row disappears if that entry
                // changes after construction.
                if ((AppContext.getInstance().settings.getEntry(11)!=null)&&(AppContext.getInstance().settings.getEntry(11).equals("India")))
                {
                    AppContext.getInstance().drawTiledBar(g, barLength, 55, y, this.stateIndex, this.currentItem);
                    drawField(g, 55, y + 2, this.stateList.getString(this.stateList.getSelectedIndex()), this.needsRedraw, false);
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                    BitmapFont.activeFont.rowOffset = 0;
                    TextUtil.drawText("State:", 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                    y += AppContext.getInstance().getImageAssets().getNewTxtFieldLeft().getHeight() + margin;
                }
            }
            // the checkbox image holds both states side by side; the clip shows one half
            if (AppContext.getInstance().settings.getEntry(32).equals("Y"))
            {
                // The clip is 12 pixels wide. Drawing the image at x 5 shows its first 12 columns
                // when entry 32 is Y, and drawing it at x -7 shows columns 12 to 23 otherwise.
                g.setClip(5, y+clipOffset, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight()+2);
                g.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), 5, y+clipOffset, 0);
                g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
            }
            else
            {
                g.setClip(5, y+clipOffset, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight()+2);
                g.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), -7, y+clipOffset, 0);
                g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
            }
            // The checkbox image is drawn on busy forms too, but its text, the terms and the
            // scrollbar are drawn only on non-busy forms.
            if (!AppContext.getInstance().isBusy)
            {
                // Rows 5 (without a state row) and 6 are the checkbox row. When that row has
                // focus, the marketing text keeps the Tahoma bold font instead of switching to the
                // Tahoma normal font.
                if (this.currentItem == 5 && this.stateList==null)
                {
                    for (int i = 0; i < this.marketingLines.length; i++)
                    {
                        TextUtil.drawText(this.marketingLines[i], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), y, g);
                        y += AppContext.getInstance().getImageAssets().getCheckBox().getHeight();
                    }
                }else if (this.currentItem == 6)
                {
                    for (int i = 0; i < this.marketingLines.length; i++)
                    {
                        TextUtil.drawText(this.marketingLines[i], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), y, g);
                        y += AppContext.getInstance().getImageAssets().getCheckBox().getHeight();
                    }
                }
                else
                {
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                    for (int i = 0; i < this.marketingLines.length; i++)
                    {
                        TextUtil.drawText(this.marketingLines[i], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), y, g);
                        y += AppContext.getInstance().getImageAssets().getCheckBox().getHeight();
                    }
                }
                // A 2-pixel gap separates the marketing line from the terms below it.
                y += 2;

                BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                // Each terms line advances by the checkbox height, the same step as the marketing
                // lines.
                for (int i = 0; i < this.termsLines.length; i++)
                {
                    TextUtil.drawText(this.termsLines[i], 5, y, g);
                    y += AppContext.getInstance().getImageAssets().getCheckBox().getHeight();
                }
                // The scrollbar sits 4 pixels from the right edge just below headerHeight, sized
                // and positioned from the Paginator's track length, step and thumb position.
                if (this.scroller.scrollable) {
                    AppContext.getInstance().drawVerticalTiles(g, getContentWidth() - 4, headerHeight + 1, this.scroller.trackLength, this.scroller.step, this.scroller.thumbY);
                }
            }
        }
        // The clip is reset on both paths, since drawField and the checkbox narrow it.
        g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Draws one value clipped to its field box. Password text becomes one '*' per character, a
     * focused non-empty value gets a '|' caret, and the clip is 157 wide, or 105 on content
     * exactly 176 wide, and as tall as getImpactFont's line height plus 5.
     */
    private void drawField(Graphics g, int x, int y, String text, boolean isFocused, boolean isPassword)
    {
        if (isPassword)
        {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                buffer.append("*");
            }
            text = buffer.toString();
        }
        if (isFocused && (!text.equals(""))) {
            text = text + "|";
        }
        int clipX = x;
        int clipY = y;
        int clipWidth = 157;
        if(getContentWidth()==176)
        {
            clipWidth=105;
        }
        g.setClip(clipX, clipY, clipWidth, AppContext.getInstance().getImpactFont().lineHeight + 5);
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;
        TextUtil.drawText(text, x + 3, y + 3, g);
        g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
    }

    /**
     * Maps the focused row to its editor. Rows 1 and 2 mean phone and email on a busy form and age
     * and gender otherwise, and row 5 opens the state list when one was built or else toggles the
     * checkbox, as row 6 does.
     */
    private void focusCurrentField()
    {
        switch (this.currentItem)
        {
            case 0:
                AppContext.getInstance().display.setCurrent(this.nameBox);
                break;
            case 1:
                if (AppContext.getInstance().isBusy) {
                    AppContext.getInstance().display.setCurrent(this.phoneBox);
                }
                else
                {
                    AppContext.getInstance().display.setCurrent(this.ageBox);
                }
                break;
            case 2:
                if (AppContext.getInstance().isBusy) {
                    AppContext.getInstance().display.setCurrent(this.emailBox);
                }
                else
                {
                    AppContext.getInstance().display.setCurrent(this.genderList);
                }
                break;
            case 3:
                AppContext.getInstance().display.setCurrent(this.phoneBox);
                break;
            case 4:
                AppContext.getInstance().display.setCurrent(this.emailBox);
                break;
            case 5:
                if (this.stateList!=null)
                {
                    AppContext.getInstance().display.setCurrent(this.stateList);
                }
                else
                {
                    toggleTerms();
                }
                break;
            case 6:
                toggleTerms();
                break;
        }
    }

    /**
     * Flips entry 32 between Y and N and repaints; any value other than Y becomes Y.
     */
    private void toggleTerms()
    {
        if (AppContext.getInstance().settings.getEntry(32).equals("Y")) {
            AppContext.getInstance().settings.setEntry("N", 32);
        }
        else
        {
            AppContext.getInstance().settings.setEntry("Y", 32);
        }
        this.needsRedraw = true;
        super.display.refresh();
    }

     /**
      * Static accessors let the anonymous verification thread reach private fields of the form it
      * was started from; each setter returns the value it stored.
      */
     public static String setVerifiedPhone(RegistrationForm form, String phone)
    {
        return form.verifiedPhone = phone;
    }

     public static String getVerifiedPhone(RegistrationForm form)
     {
        return form.verifiedPhone;
    }

     public static boolean setPhoneVerified(RegistrationForm form, boolean verified) {
        return form.phoneVerified = verified;
    }

     public static String getStateName(RegistrationForm form) {
        return form.stateName;
    }
}
