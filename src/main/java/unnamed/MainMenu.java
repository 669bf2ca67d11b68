/*
 * Draws the eight-row main menu as icon rows on the canvas back buffer and also runs a small popup
 * of extra actions. Key and command handlers move selectedIndex, or subSelection while
 * AppContext.isLoading is set; they then set needsRedraw and ask for a refresh. render builds the
 * Paginator scroller on demand and repaints only the rows between its offset and end. The minimize
 * command sets isLoading, which makes paint overlay the popup, and select or fire clears it and
 * runs either the highlighted menu row or the chosen popup action. Every selection drops the
 * scroller and moves the highlight back to the first row, so the next render rebuilds paging from
 * scratch.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Screen {
    /**
     * Holds one row's label and its two icons; the owner argument is accepted but not stored.
     */
    public static final class MenuEntry {
        public Image unselectedIcon;
        public Image selectedIcon;
        public String label;

        public MenuEntry(MainMenu owner, String label, Image unselected, Image selected) {
            unselectedIcon = unselected;
            selectedIcon = selected;
            this.label = label;
        }
    }

    /**
     * Position in items of the highlighted row; handleKey keeps it between 0 and items.length - 1,
     * and a byte is enough for eight rows.
     */
    public byte selectedIndex;
    public byte itemCount;
    /**
     * Index into subMenuLabels of the highlighted popup action; it matters only while isLoading is
     * set, and the minimize command resets it to 0.
     */
    public byte subSelection;
    private MenuEntry[] items;
    /**
     * Created by render on a redraw when null, and set back to null after every selection; render
     * reads offset, end, scrollable and the track values from it.
     */
    public Paginator scroller;
    private String[] subMenuLabels;
    /**
     * Height of the normal row background image, used both as the row pitch and for centering
     * icons and text.
     */
    private int rowHeight;
    private int rowOffset;

    public MainMenu() {
        selectedIndex = 0;
        // itemCount sizes the items array and is passed to the Paginator as the total row count.
        itemCount = 8;
        subSelection = 0;
        items = new MenuEntry[itemCount];
        scroller = null;
        subMenuLabels = null;
        rowHeight = 0;
        rowOffset = 0;

        String devModel = AppContext.getInstance().getDeviceModel();
        // Device models containing "son" or "nok" (case-insensitive) get a five-entry popup
        // without "Key Setup". That removes subSelection 5, so openKeySetup cannot be reached
        // from the popup on those devices.
        if (devModel.toLowerCase().indexOf("son") < 0
                && AppContext.getInstance().getDeviceModel().toLowerCase().indexOf("nok") < 0) {
            subMenuLabels = new String[] { "Open", "Settings", "Feedback", "My Profile", "About", "Key Setup" };
        } else {
            subMenuLabels = new String[] { "Open", "Settings", "Feedback", "My Profile", "About" };
        }

        // Each icon path is resourcePath plus a file name; the first image passed becomes the
        // unselected icon and the second the selected one.
        final MenuEntry liveEntry = new MenuEntry(this, "Current Matches",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("live_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("live.png")));
        final MenuEntry recentEntry = new MenuEntry(this, "Recent Matches",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("recent_match_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("recent_match.png")));
        final MenuEntry scheduleEntry = new MenuEntry(this, "Schedule",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("schdule_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("schdule.png")));
        final MenuEntry resultsEntry = new MenuEntry(this, "Results",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("results_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("results.png")));
        final MenuEntry downloadsEntry = new MenuEntry(this, "Downloads",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("downloads_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("downloads.png")));
        final MenuEntry newsEntry = new MenuEntry(this, "News",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("news_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("news.png")));
        final MenuEntry helpEntry = new MenuEntry(this, "Help",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("help_over.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("help.png")));
        final MenuEntry geniusEntry = new MenuEntry(this, "Cricket Genius",
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("genius.png")),
                TextUtil.loadImage(String.valueOf(
                        AppContext.getInstance().resourcePath).concat("genius_over.png")));
        // Rows appear in this array order, so downloadsEntry and helpEntry, created earlier, end
        // up in the last two slots; runMenuItem's cases must follow these same slots.
        items[0] = liveEntry;
        items[1] = recentEntry;
        items[2] = scheduleEntry;
        items[3] = resultsEntry;
        items[4] = newsEntry;
        items[5] = geniusEntry;
        items[6] = downloadsEntry;
        items[7] = helpEntry;

        rowHeight = AppContext.getInstance().getImageAssets().getMainMenuNormal().getHeight();
        // One rowOffset, taken from the first entry's unselected icon, is used for every row's
        // icons; a 40 pixel row and a 24 pixel icon give (40 - 24) / 2 = 8.
        rowOffset = (rowHeight - items[0].unselectedIcon.getHeight()) / 2;
    }

    /**
     * Picks the soft keys from the current state: the popup gets select and cancel, a running
     * network transfer gets only cancel, and the idle menu gets minimize and exit; the popup check
     * comes first, so it wins even while the network runs.
     */
    public final void activate() {
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().canvas.setSoftKeys(
                    AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
            return;
        }
        if (AppContext.getInstance().getNetwork().running) {
            AppContext.getInstance().canvas.setSoftKeys(
                    null, AppContext.getInstance().cancelCommand, true);
            return;
        }
        AppContext.getInstance().canvas.setSoftKeys(
                AppContext.getInstance().minimizeCommand, AppContext.getInstance().exitCommand, true);
    }

    /**
     * Keys are ignored while the canvas menu is open, while a network transfer runs, or while a
     * redraw is pending; in this file scroller is only set to null together with needsRedraw =
     * true, so the last guard keeps UP and DOWN from reading a null scroller.
     */
    public final void handleKey(int keyCode) {
        if (AppContext.getInstance().canvas.menuOpen) return;
        if (AppContext.getInstance().getNetwork().running || needsRedraw) return;

        switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                // In popup mode UP moves subSelection down to 0 at the lowest; the same branch is
                // taken when the top menu row is already highlighted.
                if (AppContext.getInstance().isLoading || selectedIndex <= 0) {
                    if (subSelection > 0) {
                        subSelection--;
                        super.display.refresh();
                    }
                    return;
                }
                selectedIndex--;
                // Scrolls back when the highlight moves above the first visible row, e.g. offset 2
                // with selectedIndex going from 2 to 1.
                if (selectedIndex < scroller.offset) {
                    scroller.scrollUp();
                }
                needsRedraw = true;
                super.display.refresh();
                return;
            case Canvas.DOWN:
                // In popup mode DOWN stops at the last label, which gives five or six actions
                // depending on the list chosen in the constructor.
                if (AppContext.getInstance().isLoading) {
                    if (subSelection < subMenuLabels.length - 1) {
                        subSelection++;
                        super.display.refresh();
                    }
                    return;
                }
                // The last row is the lower bound of movement; DOWN does nothing there.
                if (selectedIndex >= items.length - 1) {
                    return;
                }
                selectedIndex++;
                // Scrolls down only when the new index reaches end, the first row not drawn, and
                // the list is pageable; with rows 0 to 4 drawn (end 5), moving from 4 to 5 calls
                // scrollDown.
                if (selectedIndex >= scroller.end && scroller.scrollable) {
                    if (selectedIndex >= scroller.end - 1) {
                        scroller.scrollDown();
                    }
                }
                needsRedraw = true;
                super.display.refresh();
                return;
            // This mirrors the selectCommand branch in handleCommand. Edit both together.
            case Canvas.FIRE:
                if (AppContext.getInstance().isLoading) {
                    // Clearing isLoading first closes the popup, so paint stops drawing it before
                    // the chosen action runs.
                    AppContext.getInstance().isLoading = false;
                    // Cases follow the label order in subMenuLabels: 0 runs the highlighted menu
                    // row, 1 to 4 show the screens for the next labels, and 5 is reachable only
                    // with the six-label list.
                    switch (subSelection) {
                        case 0:
                            runMenuItem(selectedIndex);
                            break;
                        case 1:
                            AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(),
                                    0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                            break;
                        case 2:
                            AppContext.getInstance().canvas.show(AppContext.getInstance().getSuggestionScreen(),
                                    0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                            break;
                        case 3: {
                            String phone = AppContext.getInstance().settings.getEntry(1);
                            String email = AppContext.getInstance().settings.getEntry(2);
                            // The registration form opens in edit mode only when settings 1 and 2
                            // are both non-null and non-empty.
                            if (phone != null && !phone.equals("") && email != null && !email.equals("")) {
                                AppContext.getInstance().getRegistrationForm().editMode = true;
                            } else {
                                AppContext.getInstance().getRegistrationForm().editMode = false;
                            }
                            AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(),
                                    0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                            break;
                        }
                        case 4:
                            openAboutScreen();
                            break;
                        case 5:
                            openKeySetup();
                            break;
                    }
                } else {
                    runMenuItem(selectedIndex);
                }
                // After any action, paging and the highlight are reset and needsRedraw is set, so
                // keys are ignored until render has rebuilt scroller.
                scroller = null;
                needsRedraw = true;
                selectedIndex = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Clears settings 4 and 5 and drops the cached key wizard. It then makes the key wizard
     * current, so getKeyWizardCanvas is expected to supply a fresh one.
     */
    private static void openKeySetup() {
        AppContext.getInstance().settings.setEntry("", 5);
        AppContext.getInstance().settings.setEntry("", 4);
        AppContext.getInstance().keyWizardCanvas = null;
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().getKeyWizardCanvas());
        AppContext.getInstance().canvas.refresh();
    }

    /**
     * Repaints rows only when needsRedraw is set, then returns the canvas back buffer; the scroll
     * bar is drawn on every call, whether or not the rows were repainted.
     */
    public final Image render(Graphics g) {
        if (needsRedraw) {
            if (scroller == null) {
                // Passes the row count, the content height less the 2 pixel top margin, and
                // content height / (rowHeight + 1); a 200 pixel area with 39 pixel rows gives 200
                // / 40 = 5.
                scroller = new Paginator(itemCount, getContentHeight() - 2,
                        getContentHeight() / (rowHeight + 1));
            }

            g.setColor(0);
            g.fillRect(0, 0, getContentWidth(), getContentHeight());

            // Rows start 2 pixels down and advance by rowHeight + 2, so row k of the page sits at
            // 2 + k * (rowHeight + 2).
            int yPos = 2;
            for (int i = scroller.offset; i < scroller.end; i++) {
                g.setColor(0);
                g.setFont(AppContext.getInstance().getBoldFont());

                // The highlighted row gets the selected background and icon with white text; the
                // others get the normal background and icon with black text.
                if (i == selectedIndex) {
                    g.setColor(0xFFFFFF);
                    g.setFont(AppContext.getInstance().getBoldFont());
                    g.drawImage(AppContext.getInstance().getImageAssets().getMainMenuSelected(),
                            1, yPos, 0);
                    g.drawImage(items[i].selectedIcon, 15, yPos + rowOffset, 0);
                } else {
                    g.setColor(0);
                    g.drawImage(AppContext.getInstance().getImageAssets().getMainMenuNormal(),
                            1, yPos, 0);
                    g.drawImage(items[i].unselectedIcon, 15, yPos + rowOffset, 0);
                }

                // Text x is the unselected icon's width plus 25, e.g. 49 for a 24 pixel icon, and
                // y centers the current font inside rowHeight.
                g.drawString(items[i].label,
                        10 + items[i].unselectedIcon.getWidth() + 15,
                        yPos + (rowHeight - g.getFont().getHeight()) / 2,
                        0);

                yPos += rowHeight + 2;
            }
            needsRedraw = false;
        }

        // The scroll bar is drawn 4 pixels in from the right edge from the scroller's track
        // length, step and thumb position.
        if (scroller.scrollable) {
            AppContext.getInstance().drawVerticalTiles(g,
                    getContentWidth() - 4,
                    2,
                    scroller.trackLength,
                    scroller.step,
                    scroller.thumbY);
        }

        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * The exit, yes and no commands use isQuiting as an "exit confirmation pending" flag. Exit
     * sets it and shows the dialog. Yes exits only while it is set. No clears it.
     */
    public final void handleCommand(ScreenCommand cmd) {
        if (cmd == AppContext.getInstance().exitCommand) {
            AppContext.getInstance().isQuiting = true;
            AppContext.getInstance().getMessageBox().show(6, "GPRS used",
                    String.valueOf(AppContext.getInstance().getTransferStats()).concat("\n Are you sure you want to exit?"),
                    true);
            return;
        }
        if (cmd == AppContext.getInstance().yesCommand && AppContext.getInstance().isQuiting) {
            AppContext.getInstance().midlet.exit();
            return;
        }
        // A yes without a pending exit confirmation reloads recent matches.
        if (cmd == AppContext.getInstance().yesCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            Scheduler.fetchRecentMatches(AppContext.getInstance().getTeamList());
            return;
        }
        if (cmd == AppContext.getInstance().noCommand && AppContext.getInstance().isQuiting) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().isQuiting = false;
            activate();
            super.display.refresh();
            return;
        }
        // Minimize opens the popup: subSelection restarts at the first action, and isLoading
        // switches paint and the key handlers over to the popup.
        if (cmd == AppContext.getInstance().minimizeCommand) {
            subSelection = 0;
            AppContext.getInstance().isLoading = true;
            super.display.refresh();
            return;
        }
        if (cmd == AppContext.getInstance().selectCommand) {
            if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().isLoading = false;
                switch (subSelection) {
                    case 0:
                        runMenuItem(selectedIndex);
                        break;
                    case 1:
                        AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(),
                                0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                        break;
                    case 2:
                        AppContext.getInstance().canvas.show(AppContext.getInstance().getSuggestionScreen(),
                                0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                        break;
                    case 3: {
                        String phone = AppContext.getInstance().settings.getEntry(1);
                        String email = AppContext.getInstance().settings.getEntry(2);
                        if (phone != null && !phone.equals("") && email != null && !email.equals("")) {
                            AppContext.getInstance().getRegistrationForm().editMode = true;
                        } else {
                            AppContext.getInstance().getRegistrationForm().editMode = false;
                        }
                        AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(),
                                0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                        break;
                    }
                    case 4:
                        openAboutScreen();
                        break;
                    case 5:
                        openKeySetup();
                        break;
                }
            } else {
                runMenuItem(selectedIndex);
            }
            scroller = null;
            needsRedraw = true;
            selectedIndex = 0;
            return;
        }
        // Cancel steps back one level: it closes the canvas menu first, then the popup, and only
        // when neither is open does it stop the data loaders and the network timer; activate then
        // resets the soft keys to match.
        if (cmd == AppContext.getInstance().cancelCommand) {
            if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
                needsRedraw = true;
            } else if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().isLoading = false;
                needsRedraw = true;
            } else {
                releaseResources();
                AppContext.getInstance().getNetwork().stopTimer();
            }
            activate();
            super.display.refresh();
            return;
        }
        // Update closes the canvas menu and hands off to AppContext's platform request.
        if (cmd == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
            return;
        }
        // Restore is consumed here and never reaches the canvas handler.
        if (cmd == AppContext.getInstance().restoreCommand) {
            return;
        }

        // Any other command falls through to the canvas's own handler.
        AppContext.getInstance().canvas.handleCommand(cmd);
    }

    public final void handleKeyReleased(int keyCode) {
    }

    private static void openLiveMatches() {
        Scheduler.fetchLiveMatches(AppContext.getInstance().getLiveMatchesScreen(), 0L);
    }

    private static void openRecentMatches() {
        Scheduler.fetchRecentMatches(AppContext.getInstance().getTeamList());
    }

    private static void openSchedule() {
        String timeZoneChoice = AppContext.getInstance().settings.getEntry(20);
        // Setting 20 must be non-null here, or equals throws. The value "0" sends the time zone id
        // with the calendar request; any other value sends null.
        if (timeZoneChoice.equals("0")) {
            Scheduler.fetchCalendar(AppContext.getInstance().getMatchCalendarScreen(), AppContext.getTimeZoneId());
        } else {
            Scheduler.fetchCalendar(AppContext.getInstance().getMatchCalendarScreen(), null);
        }
    }

    private static void openDownloads() {
        Scheduler.fetchDownloadCategories(AppContext.getInstance().getCategoryScreen());
    }

    private static void openResults() {
        Scheduler.fetchRecentSeries(AppContext.getInstance().getResultsScreen2());
    }

    /**
     * Closes the popup and repaints before the platform request; if the request throws, the midlet
     * repaints the screen instead.
     */
    private void openHelpSite() {
        AppContext.getInstance().isLoading = false;
        needsRedraw = true;
        AppContext.getInstance().canvas.refresh();
        try {
            MainMidlet.performPlateformRequest("http://help.scores.example");
        } catch (Exception e) {
            AppContext.getInstance().midlet.repaintScreen();
        }
        needsRedraw = true;
    }

    /**
     * Closes the popup, refreshes, and shows the help screen with HelpScreen.helpMode set to
     * false.
     */
    private void openAboutScreen() {
        AppContext.getInstance().isLoading = false;
        needsRedraw = true;
        super.display.refresh();
        HelpScreen.helpMode = false;
        AppContext.getInstance().canvas.show(AppContext.getInstance().getHelpScreen(),
                0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }

    /**
     * index is the position in items, not creation order. For example, 4 is News (openNews)
     * and 7 is Help.
     */
    private void runMenuItem(byte index) {
        switch (index) {
            case 0:
                openLiveMatches();
                return;
            case 1:
                // Records this menu as the team list's pendingScreen before recent matches are
                // fetched into that list.
                AppContext.getInstance().getTeamList().pendingScreen = this;
                openRecentMatches();
                return;
            case 2:
                openSchedule();
                return;
            case 3:
                openResults();
                return;
            case 4:
                openNews();
                return;
            case 5: {
                // The first visit, when setting 31 is empty, marks it "1" and routes through
                // the info screen with the genius screen as source. Later visits open the
                // genius screen directly.
                String geniusVisited = AppContext.getInstance().settings.getEntry(31);
                if (geniusVisited != null && !geniusVisited.equals("")) {
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(),
                            0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                } else {
                    AppContext.getInstance().settings.setEntry("1", 31);
                    AppContext.getInstance().getInfoScreen().openScreen(AppContext.getInstance().getMainMenuScreen());
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getInfoScreen(),
                            0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                    AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
                }
                return;
            }
            case 6:
                openDownloads();
                return;
            case 7:
                openHelpSite();
                needsRedraw = true;
                return;
        }
    }

    private static void openNews() {
        // When store "1" has no records it is deleted and news is requested from the server.
        // Otherwise the stored records are loaded into the news screen and its pages recalculated.
        if (!RecordStoreUtil.hasRecords("1")) {
            RecordStoreUtil.deleteStore("1");
            Scheduler.fetchNewsItem(AppContext.getInstance().getNewsScreen(), 12, NewsScreen.maxItemId);
            return;
        }
        RecordStoreUtil.loadAllRecords("1");
        AppContext.getInstance().getNewsScreen().recalcPages();
    }

    /**
     * For each of four screens that holds an active loader reference, marks it as not running,
     * drops the reference and stamps lastUpdateTime; screens with none are left alone.
     */
    private static void releaseResources() {
        if (AppContext.getInstance().getLiveMatchesScreen().loader != null) {
            AppContext.getInstance().getLiveMatchesScreen().loader.running = false;
            AppContext.getInstance().getLiveMatchesScreen().loader = null;
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        }
        if (AppContext.getInstance().getMatchCalendarScreen().callback != null) {
            AppContext.getInstance().getMatchCalendarScreen().callback.running = false;
            AppContext.getInstance().getMatchCalendarScreen().callback = null;
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        }
        if (AppContext.getInstance().getResultsScreen2().owner != null) {
            AppContext.getInstance().getResultsScreen2().owner.running = false;
            AppContext.getInstance().getResultsScreen2().owner = null;
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        }
        if (AppContext.getInstance().getTeamList().listener != null) {
            AppContext.getInstance().getTeamList().listener.running = false;
            AppContext.getInstance().getTeamList().listener = null;
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Only overlays the popup at originX with subSelection highlighted; the menu rows themselves
     * come from render.
     */
    public final void paint(Graphics g) {
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(g, subMenuLabels, originX, subSelection);
        }
    }
}
