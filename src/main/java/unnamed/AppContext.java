/*
 * Holds the application's shared state in one lazily created singleton reached through
 * getInstance: the display, canvas and midlet references, one cached instance of each screen and
 * helper, transfer counters, status flags and a fixed set of soft-key commands. Each get method
 * builds its object on the first call, stores it in a public field and returns that same object
 * afterwards, so callers and code that read the field directly share it; setting a field back to
 * null makes the next getter call build a new one. Beyond caching, the class draws shared widgets
 * (text-field bars, a popup menu, scroll tiles) onto a caller's Graphics from ImageCache images.
 * It also formats transfer statistics, maps team codes to indices and sends alert or quiz replies
 * through Scheduler. Methods that use canvas or midlet need those fields assigned first, because
 * nothing in this class assigns them.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext {
    public GameCanvas canvas = null;
    public Display display = null;
    public MainMidlet midlet = null;
    public MainMenu mainMenu = null;
    public ImageCache imageCache = null;
    public Settings settings = null;
    public AdStorage adStorage = null;
    public NetworkClient networkClient = null;
    public KeyWizardCanvas keyWizardCanvas = null;
    /**
     * Page state whose pollingEnabled flag sendReply raises on every call.
     */
    public PageState cricketPageState = null;
    public LiveMatchesScreen liveMatchesScreen = null;
    public TeamList teamList = null;
    public PlayerList playerList = null;
    public MatchCalendarScreen matchCalendarScreen = null;
    public HelpScreen helpScreen = null;
    public ScorecardScreen scorecardScreen = null;
    public GraphInfoScreen2 graphInfoScreen2 = null;
    public ResultsScreen2 resultsScreen2 = null;
    public PlayerScreen playerScreen = null;
    public SquadScreen squadScreen = null;
    public TeamSelectScreen cricketTeamSelect = null;
    public MessageBox messageBox = null;
    public GraphMenu cricketGraphMenu = null;
    public ItemStore cricketItemStore = null;
    public CategoryScreen cricketCategoryScreen = null;
    public RegistrationForm cricketRegistrationForm = null;
    public RecordStoreHelper cricketRecordStore = null;
    public Reminders cricketReminders = null;
    public MatchMenuScreen cricketMatchMenu = null;
    public NewsScreen cricketNewsScreen = null;
    public GraphInfoScreen cricketGraphInfo = null;
    public SuggestionScreen cricketSuggestionScreen = null;
    public ChoiceScreen cricketChoiceScreen = null;
    public FavTeamsScreen cricketFavTeams = null;
    public ItemScreen cricketItemScreen = null;
    public Sessions cricketSessions = null;
    public Tournaments cricketTournaments = null;
    public ResultsScreen cricketResultsScreen = null;
    public MainMenuScreen cricketMainMenuScreen = null;
    public Venues cricketVenues = null;
    public MatchInfoScreen cricketMatchInfo = null;
    public Scoreboard cricketScoreboard = null;
    public LeaderboardScreen cricketLeaderboard = null;
    public AlertSettingsScreen cricketAlertSettings = null;
    public InfoScreen cricketInfoScreen = null;
    public ChannelSettings cricketChannelSettings = null;
    public Filters cricketFilters = null;
    /**
     * Bitmap fonts are private and reachable only through their get methods, which fill them on
     * first use.
     */
    private BitmapFont nokiaFont = null;
    private BitmapFont impactFont = null;
    private BitmapFont tahomaBoldFont = null;
    private BitmapFont tahomaNormalFont = null;
    private BitmapFont tahomaBoldOrangeFont = null;
    /**
     * Stays null until the first getTeamIndex call builds it, and is then reused by later calls.
     */
    public Hashtable countryCodeMap = null;

    /**
     * One Timer is created with the context and shared; java.util.Timer starts its background
     * thread as soon as it is constructed.
     */
    public Timer timer = new Timer();
    public TickerAnimator tickerAnimator = new TickerAnimator();
    /**
     * Byte counters read by getTransferStats; as ints, totals past Integer.MAX_VALUE wrap negative
     * and then fail the greater-than-1024 test, so they print as Bytes.
     */
    public int uploadedBytes = 0;
    public int downloadedBytes = 0;
    public long lastUpdateTime = -1L;
    public boolean isLoading = false;
    public boolean isCancelled = false;
    public boolean isPaused = false;
    public static boolean isStarted = false;
    public static boolean DEBUG = false;
    public String resourcePath = "/";
    public int networkRetryCount = 0;
    /**
     * Singleton slot filled by getInstance on its first call.
     */
    private static AppContext instance = null;
    public Notifier notifier = null;
    public static String statusMessage = null;
    public boolean isReady = false;
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    public static boolean hasPointer = false;
    public static boolean isFullScreen = false;
    /**
     * URL passed to the platform by sendPlatformRequest; empty until something assigns it.
     */
    public static String platformRequestUrl = "";
    public String languageCode = "1";
    public boolean localeInitialized = false;
    public Hints hints = null;
    public boolean hintShown = false;
    public String themeName = "theme";
    private Font boldFont = null;
    private Font plainFont = null;
    public int drawOffset = 0;
    public static boolean hasLoadedData = true;
    public boolean isSplashDone = false;
    public boolean isShowDetails = true;
    public boolean isInBackground = false;
    /**
     * sendReply compares this id against the message box's page constants to choose between the
     * alert branch, the quiz branch or doing nothing.
     */
    public int currentPageId = 0;
    public Screen currentPage = null;
    public boolean isQuiting = false;
    public SeasonListScreen seasonListScreen = null;
    public boolean isBusy = false;
    public boolean isExiting = false;
    public int selectedIndex = 0;
    public static boolean isRequestPending = false;
    public static boolean isSending = false;
    public boolean isLoggedIn = false;
    public boolean isDirty = false;
    public boolean preferencesSaved = false;
    public boolean useDefaultPreferences = false;
    public boolean reloadSchedule = false;
    /**
     * Several commands share a label (Save, Update, Cancel) but are separate objects, so a handler
     * that compares commands by reference can tell which one fired.
     */
    public final ScreenCommand firstSaveCommand = new ScreenCommand("Save");
    public ScreenCommand idleCommand = null;
    public final ScreenCommand yesCommand = new ScreenCommand("Yes");
    public final ScreenCommand noCommand = new ScreenCommand("No");
    public final ScreenCommand selectCommand = new ScreenCommand("Select");
    public final ScreenCommand backCommand = new ScreenCommand("Back");
    public final ScreenCommand exitCommand = new ScreenCommand("Exit");
    public final ScreenCommand cancelCommand = new ScreenCommand("Cancel");
    public final ScreenCommand replyCommand = new ScreenCommand("Reply");
    public final ScreenCommand minimizeCommand = new ScreenCommand("Menu");
    public final ScreenCommand okCommand = new ScreenCommand("Ok");
    public final ScreenCommand updateCommand = new ScreenCommand("Update");
    public final ScreenCommand updateAllCMD = new ScreenCommand("Update");
    public final ScreenCommand saveCommand = new ScreenCommand("Save");
    public final ScreenCommand downloadCommand = new ScreenCommand("Download");
    public final ScreenCommand nextCommand = new ScreenCommand("Next");
    public final ScreenCommand goToCommand = new ScreenCommand("GoTo");
    public final ScreenCommand sendCommand = new ScreenCommand("Send");
    public final ScreenCommand viewCommand = new ScreenCommand("View");
    public final ScreenCommand wagonWheelsCommand = new ScreenCommand("Wagon Wheels");
    public final ScreenCommand refreshCommand = new ScreenCommand("Refresh");
    public final ScreenCommand registerCommand = new ScreenCommand("Register");
    public final ScreenCommand loginCommand = new ScreenCommand("Login");
    public final ScreenCommand highlightsCommand = new ScreenCommand("Highlights");
    public final ScreenCommand dateWiseCommand = new ScreenCommand("Date Wise");
    public final ScreenCommand seriesWiseCommand = new ScreenCommand("Series Wise");
    public final ScreenCommand squadsCommand = new ScreenCommand("Squads");
    public final ScreenCommand skipCMD = new ScreenCommand("Skip");
    public final ScreenCommand restoreCommand = new ScreenCommand("Restore");
    public final ScreenCommand altCancelCommand = new ScreenCommand("Cancel");
    /**
     * Built by createScrollButtonTile and createScrollTrackTile, these keep the height of their
     * first build until clearTileImages sets them back to null.
     */
    private Image scrollButtonTile = null;
    private Image scrollTrackTile = null;

    /**
     * Each get method from here down follows one pattern: test the field for null, build the
     * object once, store it in the public field and return that stored object on every later call.
     */
    public final FavTeamsScreen getFavTeamsScreen() { if(cricketFavTeams==null) cricketFavTeams=new FavTeamsScreen(); return cricketFavTeams; }
    public final SeasonListScreen getSeasonListScreen() { if(seasonListScreen==null) seasonListScreen=new SeasonListScreen(); return seasonListScreen; }
    public final Scoreboard getScoreboard() { if(cricketScoreboard==null) cricketScoreboard=new Scoreboard(); return cricketScoreboard; }
    public final ItemStore getItemStore() { if(cricketItemStore==null) cricketItemStore=new ItemStore(); return cricketItemStore; }
    public final Filters getFilters() { if(cricketFilters==null) cricketFilters=new Filters(); return cricketFilters; }
    public final LeaderboardScreen getLeaderboardScreen() { if(cricketLeaderboard==null) cricketLeaderboard=new LeaderboardScreen(); return cricketLeaderboard; }
    public final InfoScreen getInfoScreen() { if(cricketInfoScreen==null) cricketInfoScreen=new InfoScreen(); return cricketInfoScreen; }
    public final MainMenuScreen getMainMenuScreen() { if(cricketMainMenuScreen==null) cricketMainMenuScreen=new MainMenuScreen(); return cricketMainMenuScreen; }
    public final ResultsScreen getResultsScreen() { if(cricketResultsScreen==null) cricketResultsScreen=new ResultsScreen(); return cricketResultsScreen; }
    public final Venues getVenues() { if(cricketVenues==null) cricketVenues=new Venues(); return cricketVenues; }
    public final MatchInfoScreen getMatchInfoScreen() { if(cricketMatchInfo==null) cricketMatchInfo=new MatchInfoScreen(); return cricketMatchInfo; }
    public final Tournaments getTournaments() { if(cricketTournaments==null) cricketTournaments=new Tournaments(); return cricketTournaments; }
    public final AlertSettingsScreen getAlertSettingsScreen() { if(cricketAlertSettings==null) cricketAlertSettings=new AlertSettingsScreen(); return cricketAlertSettings; }
    public final Sessions getSessions() { if(cricketSessions==null) cricketSessions=new Sessions(); return cricketSessions; }
    public final ChannelSettings getChannelSettings() { if(cricketChannelSettings==null) cricketChannelSettings=new ChannelSettings(); return cricketChannelSettings; }
    public final ChoiceScreen getChoiceScreen() { if(cricketChoiceScreen==null) cricketChoiceScreen=new ChoiceScreen(); return cricketChoiceScreen; }
    public final SuggestionScreen getSuggestionScreen() { if(cricketSuggestionScreen==null) cricketSuggestionScreen=new SuggestionScreen(); return cricketSuggestionScreen; }
    public final NewsScreen getNewsScreen() { if(cricketNewsScreen==null) cricketNewsScreen=new NewsScreen(); return cricketNewsScreen; }
    /**
     * Font getters take their object from a static BitmapFont factory rather than a constructor
     * but cache it the same way.
     */
    public final BitmapFont getTahomaNormalFont() { if(tahomaNormalFont==null) tahomaNormalFont=BitmapFont.getTahomaNormalFont(); return tahomaNormalFont; }
    public final BitmapFont getTahomaBoldFont() { if(tahomaBoldFont==null) tahomaBoldFont=BitmapFont.getTahomaBoldFont(); return tahomaBoldFont; }
    public final BitmapFont getTahomaBoldOrangeFont() { if(tahomaBoldOrangeFont==null) tahomaBoldOrangeFont=BitmapFont.getTahomaBoldOrangeFont(); return tahomaBoldOrangeFont; }
    public final BitmapFont getNokiaFont() { if(nokiaFont==null) nokiaFont=BitmapFont.getNokiaFont(); return nokiaFont; }
    public final BitmapFont getImpactFont() { if(impactFont==null) impactFont=BitmapFont.getImpactFont(); return impactFont; }
    public final MatchMenuScreen getMatchMenuScreen() { if(cricketMatchMenu==null) cricketMatchMenu=new MatchMenuScreen(); return cricketMatchMenu; }
    public final Reminders getReminders() { if(cricketReminders==null) cricketReminders=new Reminders(); return cricketReminders; }
    public final Notifier getNotifier() { if(notifier==null) notifier=new Notifier(); return notifier; }
    /**
     * getAppProperty reads the named attribute from the application descriptor or manifest and
     * returns null when it is absent; midlet must already be set.
     */
    public final String getPhoneProperty() { return midlet.getAppProperty("phone"); }
    public static String getAppName() { return "Norvale"; }
    public static String getBrandName() { return "Norvale"; }
    public static AppContext getInstance() { if(instance==null) instance=new AppContext(); return instance; }
    /**
     * Caches in the imageCache field even though the getter is named for image assets; every
     * drawing method below fetches its images through it.
     */
    public final ImageCache getImageAssets() { if(imageCache==null) imageCache=new ImageCache(); return imageCache; }
    public final CategoryScreen getCategoryScreen() { if(cricketCategoryScreen==null) cricketCategoryScreen=new CategoryScreen(); return cricketCategoryScreen; }
    public final KeyWizardCanvas getKeyWizardCanvas() { if(keyWizardCanvas==null) keyWizardCanvas=new KeyWizardCanvas(); return keyWizardCanvas; }
    public final TeamSelectScreen getTeamSelectScreen() { if(cricketTeamSelect==null) cricketTeamSelect=new TeamSelectScreen(); return cricketTeamSelect; }
    public final GraphMenu getGraphMenu() { if(cricketGraphMenu==null) cricketGraphMenu=new GraphMenu(); return cricketGraphMenu; }
    public final RecordStoreHelper getRecordStoreHelper() { if(cricketRecordStore==null) cricketRecordStore=new RecordStoreHelper(); return cricketRecordStore; }
    public final Hints getHints() { if(hints==null) hints=new Hints(); return hints; }
    public final MatchCalendarScreen getMatchCalendarScreen() { if(matchCalendarScreen==null) matchCalendarScreen=new MatchCalendarScreen(); return matchCalendarScreen; }
    public final GraphInfoScreen2 getGraphInfoScreen2() { if(graphInfoScreen2==null) graphInfoScreen2=new GraphInfoScreen2(); return graphInfoScreen2; }
    public final NetworkClient getNetwork() { if(networkClient==null) networkClient=new NetworkClient(); return networkClient; }
    public final String getVersion() { return midlet.getAppProperty("MIDlet-Version"); }
    public final ResultsScreen2 getResultsScreen2() { if(resultsScreen2==null) resultsScreen2=new ResultsScreen2(); return resultsScreen2; }
    public final PageState getPageState() { if(cricketPageState==null) cricketPageState=new PageState(); return cricketPageState; }
    public final AdStorage getAdStorage() { if(adStorage==null) adStorage=new AdStorage(); return adStorage; }
    public final LiveMatchesScreen getLiveMatchesScreen() { if(liveMatchesScreen==null) liveMatchesScreen=new LiveMatchesScreen(); return liveMatchesScreen; }
    public final TeamList getTeamList() { if(teamList==null) teamList=new TeamList(); return teamList; }
    public final ItemScreen getItemScreen() { if(cricketItemScreen==null) cricketItemScreen=new ItemScreen(); return cricketItemScreen; }
    public final PlayerList getPlayerList() { if(playerList==null) playerList=new PlayerList(); return playerList; }
    public final HelpScreen getHelpScreen() { if(helpScreen==null) helpScreen=new HelpScreen(); return helpScreen; }
    public final ScorecardScreen getScorecardScreen() { if(scorecardScreen==null) scorecardScreen=new ScorecardScreen(); return scorecardScreen; }
    public final PlayerScreen getPlayerScreen() { if(playerScreen==null) playerScreen=new PlayerScreen(); return playerScreen; }
    public final GraphInfoScreen getGraphInfoScreen() { if(cricketGraphInfo==null) cricketGraphInfo=new GraphInfoScreen(); return cricketGraphInfo; }
    public final SquadScreen getSquadScreen() { if(squadScreen==null) squadScreen=new SquadScreen(); return squadScreen; }
    public final MessageBox getMessageBox() { if(messageBox==null) messageBox=new MessageBox(); return messageBox; }
    public final RegistrationForm getRegistrationForm() { if(cricketRegistrationForm==null) cricketRegistrationForm=new RegistrationForm(); return cricketRegistrationForm; }
    /**
     * Any exception from the platform request is caught and dropped, so callers get no sign that
     * it failed.
     */
    public static void launchRequest(String url) { try { MainMidlet.performPlateformRequest(url); } catch(Exception e) { return; } }
    /**
     * Draws a bar spanning x to x+w: left cap, a clipped repeat strip, then the left cap mirrored
     * as the right end. With w=100 and an 8-pixel cap, the strip is asked for at 92 pixels, drawn
     * from x, shows only from x+8, and the right cap sits at x+92.
     */
    public final void drawIconBar(Graphics g, int w, int x, int y) {
        g.drawImage(getImageAssets().getTxtFieldLeft(), x, y, 0);
        // The clip starts just right of the left cap, so the part of the strip drawn from x under
        // the cap is hidden rather than overdrawn.
        g.setClip(x+getImageAssets().getTxtFieldLeft().getWidth(), y, w, getImageAssets().getTxtFieldLeft().getHeight());
        g.drawImage(getImageAssets().getTxtFieldRepeat(w-getImageAssets().getTxtFieldLeft().getWidth()), x, y, 0);
        // The clip is reset to the whole canvas rather than restored, so any clip the caller had
        // set is lost after this call.
        g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
        // Transform 2 is the MIDP mirror transform, so the left cap image serves as the right cap
        // without a separate image.
        g.drawRegion(getImageAssets().getTxtFieldLeft(), 0, 0, getImageAssets().getTxtFieldLeft().getWidth(), getImageAssets().getTxtFieldLeft().getHeight(), 2, (x+w)-getImageAssets().getTxtFieldLeft().getWidth(), y, 0);
    }
    /**
     * Both system fonts are created once and differ only in the style argument.
     */
    public final Font getPlainFont() { if(plainFont==null) plainFont=Font.getFont(64,0,8); return plainFont; }
    public final Font getBoldFont() { if(boldFont==null) boldFont=Font.getFont(64,1,8); return boldFont; }
    /**
     * Sends the reply for the current alert or quiz page, then closes the menu; any other page
     * only gets pollingEnabled set.
     */
    public final void sendReply() {
        // pollingEnabled is set before the page check, so it is raised even when nothing is
        // sent.
        getPageState().pollingEnabled=true;
        // Only the three alert reply pages send an alert reply, and this branch closes the menu
        // before sending.
        if(currentPageId==getMessageBox().ALERT_REPLY_PAGE || currentPageId==getMessageBox().EXPIRED_ALERT_REPLY_PAGE || currentPageId==getMessageBox().ALERT_REPLY_MENU_PAGE) {
            canvas.menuOpen=false;
            // Outside the expired page the id comes from settings entry 6, which must hold a
            // decimal integer; Integer.parseInt throws NumberFormatException otherwise, null
            // included, and nothing is sent.
            int alertId;
            // An expired reply page uses the value kept by the message box
            if(currentPageId==getMessageBox().EXPIRED_ALERT_REPLY_PAGE) alertId = getMessageBox().savedAlertId;
            else alertId = Integer.parseInt(settings.getEntry(6));
            getPageState().pollingEnabled=true;
            // getSelectedItem must return an item: its accountId is the first argument of the
            // reply and settings entry 2 the third.
            MenuItem2 item = getMessageBox().getSelectedItem();
            Scheduler.sendAlertReply(item.accountId, alertId, settings.getEntry(2));
            return;
        }
        // A page that is neither an alert nor a quiz reply page returns here, having only set
        // pollingEnabled.
        if(currentPageId!=getMessageBox().QUIZ_REPLY_PAGE && getInstance().currentPageId!=getInstance().getMessageBox().EXPIRED_QUIZ_REPLY_PAGE && getInstance().currentPageId!=getInstance().getMessageBox().QUIZ_REPLY_MENU_PAGE) {
            return;
        }
        int quizId;
        // On an expired quiz page the id comes from savedQuizId rather than from settings,
        // matching the savedAlertId rule for alerts.
        if(getInstance().currentPageId==getMessageBox().EXPIRED_QUIZ_REPLY_PAGE) quizId = getMessageBox().savedQuizId;
        else quizId = Integer.parseInt(settings.getEntry(6));
        MenuItem2 item = getMessageBox().getSelectedItem();
        // Unlike the alert branch, the quiz branch sends first and closes the menu afterwards, so
        // an exception from sendQuizReply leaves the menu open.
        Scheduler.sendQuizReply(item.accountId, quizId, settings.getEntry(2));
        getPageState().pollingEnabled=true;
        canvas.menuOpen=false;
    }
    /**
     * Falls back from the model attribute to the microedition.platform system property and then to
     * the text Unknown. An empty attribute counts as missing, but an empty system property is
     * returned unchanged.
     */
    public final String getDeviceModel() {
        String model = midlet.getAppProperty("model");
        if(model==null || model.length()<1) model=System.getProperty("microedition.platform");
        if(model==null) model="Unknown";
        return model;
    }
    /**
     * Returns the ID string of the device's default time zone as java.util.TimeZone reports it.
     */
    public static String getTimeZoneId() { TimeZone tz=TimeZone.getDefault(); return tz.getID(); }
    /**
     * Maps a team code to a fixed index using a Hashtable built on the first call. The lookup is
     * exact and case-sensitive, so Ind gives 4 but IND gives the fallback 26, and a null code
     * makes Hashtable.get throw NullPointerException.
     */
    public final int getTeamIndex(String code) {
        if(countryCodeMap == null) {
            countryCodeMap=new Hashtable();
            countryCodeMap.put("Pak",new Integer(0));
            countryCodeMap.put("Aus",new Integer(1));
            countryCodeMap.put("Eng",new Integer(2));
            countryCodeMap.put("WI",new Integer(3));
            countryCodeMap.put("Ind",new Integer(4));
            countryCodeMap.put("RSA",new Integer(5));
            countryCodeMap.put("Ban",new Integer(6));
            countryCodeMap.put("NZ",new Integer(7));
            countryCodeMap.put("Zim",new Integer(8));
            countryCodeMap.put("SL",new Integer(9));
            countryCodeMap.put("Ken",new Integer(10));
            countryCodeMap.put("Ned",new Integer(11));
            countryCodeMap.put("Ber",new Integer(12));
            countryCodeMap.put("Ire",new Integer(13));
            countryCodeMap.put("Can",new Integer(14));
            countryCodeMap.put("HK",new Integer(15));
            countryCodeMap.put("Sco",new Integer(16));
            countryCodeMap.put("UAE",new Integer(17));
            countryCodeMap.put("RCB",new Integer(18));
            countryCodeMap.put("CSK",new Integer(19));
            countryCodeMap.put("DD",new Integer(20));
            countryCodeMap.put("DC",new Integer(21));
            countryCodeMap.put("KXIP",new Integer(22));
            countryCodeMap.put("KKR",new Integer(23));
            countryCodeMap.put("MI",new Integer(24));
            countryCodeMap.put("RR",new Integer(25));
            // Index 26 is not assigned here, so the fallback value cannot match any listed code.
            countryCodeMap.put("TT",new Integer(27));
            countryCodeMap.put("HYD",new Integer(28));
            countryCodeMap.put("VIC",new Integer(29));
            countryCodeMap.put("COB",new Integer(30));
            countryCodeMap.put("WYB",new Integer(31));
            countryCodeMap.put("SOM",new Integer(32));
            countryCodeMap.put("NSW",new Integer(33));
            countryCodeMap.put("OTG",new Integer(34));
            countryCodeMap.put("EAG",new Integer(35));
            countryCodeMap.put("SUS",new Integer(36));
            countryCodeMap.put("AFG",new Integer(37));
            countryCodeMap.put("LION",new Integer(38));
            countryCodeMap.put("SAR",new Integer(39));
            countryCodeMap.put("GUY",new Integer(40));
            countryCodeMap.put("CEN",new Integer(41));
            countryCodeMap.put("WAR",new Integer(42));
        }
        // Unknown codes fall back to index 26
        int index=26;
        Integer obj;
        obj=(Integer)countryCodeMap.get(code);
        if(obj!=null) index=obj.intValue();
        return index;
    }
    /**
     * Builds two lines, upload then download, each starting with a newline, so the result begins
     * with a line break. Counts up to and including 1024 print in bytes: 1024 gives 1024 Bytes,
     * while 1025 gives 1.00 KB.
     */
    public final String getTransferStats() {
        String stats="";
        int wholeKb;
        if(uploadedBytes>1024) {
            wholeKb=(uploadedBytes/1024);
            int remainder=(uploadedBytes%1024);
            String rem="";
            if(remainder!=0) {
                // The remainder as hundredths of a KB, cut to two digits: 2600 bytes shows
                // "2.53 KB", and a remainder of 5 shows "2.00 KB".
                int hundredths=remainder*100/1024;
                rem=(hundredths<10 ? "0" : "")+hundredths;
            }
            stats=(stats+"\nUpload: "+wholeKb+"."+rem+" KB");
        } else stats=(stats+"\nUpload: "+uploadedBytes+" Bytes");
        // Download uses the same formatting as upload, reusing wholeKb.
        if(downloadedBytes>1024) {
            wholeKb=downloadedBytes/1024;
            int remainder=(downloadedBytes%1024);
            String rem="";
            if(remainder!=0) {
                int hundredths=remainder*100/1024;
                rem=(hundredths<10 ? "0" : "")+hundredths;
            }
            stats=(stats+"\nDownload: "+wholeKb+"."+rem+" KB");
        } else stats=(stats+"\nDownload: "+downloadedBytes+" Bytes");
        return stats;
    }
    /**
     * Draws a three-part bar, using the selected images when idx equals selIdx. fillW subtracts
     * the selected left image's width in both branches. The right cap lands at x+fillW+capWidth,
     * which is x+w, so with w=100 and an 8-pixel cap the fill runs x+8 to x+100 and the cap to
     * x+108.
     */
    public final void drawTiledBar(Graphics g, int w, int x, int y, int idx, int selIdx) {
        int fillW=w-getImageAssets().getNewTxtFieldLeftSelected().getWidth();
        if(idx==selIdx) {
            g.drawImage(getImageAssets().getNewTxtFieldLeftSelected(), x, y, 0);
            g.setClip(x+getImageAssets().getNewTxtFieldLeftSelected().getWidth(), y, fillW, getImageAssets().getNewTxtFieldLeftSelected().getHeight());
            // Unlike drawIconBar, the repeat strip is requested at exactly fillW and placed right
            // after the left cap, so the clip hides nothing of it.
            g.drawImage(getImageAssets().getNewTxtFieldSelectedRepeat(fillW), x+getImageAssets().getNewTxtFieldLeftSelected().getWidth(), y, 0);
            g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
            g.drawRegion(getImageAssets().getNewTxtFieldLeftSelected(), 0, 0, getImageAssets().getNewTxtFieldLeftSelected().getWidth(), getImageAssets().getNewTxtFieldLeftSelected().getHeight(), 2, (((x+fillW)+getImageAssets().getNewTxtFieldLeftSelected().getWidth())), y, 0);
            return;
        }
        g.drawImage(getImageAssets().getNewTxtFieldLeft(), x, y, 0);
        g.setClip(x+getImageAssets().getNewTxtFieldLeft().getWidth(), y, fillW, getImageAssets().getNewTxtFieldLeft().getHeight());
        g.drawImage(getImageAssets().getNewTxtFieldLeftRepeat(fillW), x+getImageAssets().getNewTxtFieldLeft().getWidth(), y, 0);
        g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
        g.drawRegion(getImageAssets().getNewTxtFieldLeft(), 0, 0, getImageAssets().getNewTxtFieldLeft().getWidth(), getImageAssets().getNewTxtFieldLeft().getHeight(), 2, (((x+fillW)+getImageAssets().getNewTxtFieldLeft().getWidth())), y, 0);
    }
    /**
     * Fill colour for the selected popup row, passed to Graphics.setColor as a packed RGB int.
     */
    private static int getHighlightColor() { return 16750082; }
    /**
     * Draws every item in a box whose bottom meets the top of the bottom bar, and highlights row
     * selIdx; an index outside the array draws no highlight. The height is 15 pixels per item plus
     * 10, so three items give 55. The box's left edge is fixed at 5, while the highlight and the
     * text are offset from the x argument.
     */
    public final void drawMenuPopup(Graphics g, String[] items, int x, int selIdx) {
        int yPos=5;
        int boxWidth=0;
        int boxHeight=(items.length*15)+10;
        for(int a=0; a<items.length; a++) {
            // The box width follows the widest item in the Tahoma normal font plus 20 pixels.
            if(boxWidth<getTahomaNormalFont().stringWidth(items[a])) boxWidth=getTahomaNormalFont().stringWidth(items[a]);
        }
        GameCanvas.drawBox(g, 5, (canvas.getHeight()-getImageAssets().getBottomBar().getHeight())-boxHeight, boxWidth+20, boxHeight, 15329764, true);
        // The Tahoma normal font becomes the shared active font, with its row offset reset,
        // before the text is drawn.
        BitmapFont.activeFont=getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset=0;
        for(int a=0; a<items.length; a++) {
            if(a==selIdx) {
                g.setColor(getHighlightColor());
                // The highlight starts 3 pixels above where the row's text is drawn and is 17
                // pixels tall, against a 15-pixel step between rows.
                g.fillRect(x+8, ((((canvas.getHeight()-getImageAssets().getBottomBar().getHeight())-boxHeight)+yPos)-3), boxWidth+5, 17);
            }
            TextUtil.drawText(items[a], x+10, ((canvas.getHeight()-getImageAssets().getBottomBar().getHeight())-boxHeight)+yPos, g);
            yPos+=15;
        }
    }
    /**
     * Draws the track tile at y, and the button tile so that it ends at y+totalHeight: with y=20,
     * buttonHeight=30 and totalHeight=100 the button starts at 90. Both tiles keep the height of
     * their first build, so clearTileImages must run after a height change or the old height is
     * drawn.
     */
    public final void drawVerticalTiles(Graphics g, int x, int y, int trackHeight, int buttonHeight, int totalHeight) {
        g.drawImage(createScrollTrackTile(trackHeight), x, y, 0);
        g.drawImage(createScrollButtonTile(buttonHeight), x, (y-buttonHeight)+totalHeight, 0);
    }
    /**
     * Drops both cached tiles so the next drawVerticalTiles call rebuilds them at the heights it
     * is given.
     */
    public final void clearTileImages() {
        scrollButtonTile=null;
        scrollTrackTile=null;
    }
    /**
     * Builds the tile by drawing the scroll button image at every y offset from 0 to h-1. The draw
     * at offset y is the last to touch row y, so with an opaque source every row ends up as the
     * source's first row, stretched to height h. Once a tile is cached, h is ignored.
     */
    private Image createScrollButtonTile(int h) {
        if(scrollButtonTile==null) {
            scrollButtonTile=Image.createImage(getImageAssets().getScrollButton().getWidth(), h);
            Graphics gfx=scrollButtonTile.getGraphics();
            for(int y=0; y<h; y++) {
                gfx.drawImage(getImageAssets().getScrollButton(), 0, y, 0);
            }
        }
        return scrollButtonTile;
    }
    /**
     * Builds the track tile the same way from the track image and keeps it until clearTileImages
     * runs.
     */
    private Image createScrollTrackTile(int h) {
        if(scrollTrackTile==null) {
            scrollTrackTile=Image.createImage(getImageAssets().getScrollTrack().getWidth(), h);
            Graphics gfx=scrollTrackTile.getGraphics();
            for(int y=0; y<h; y++) {
                gfx.drawImage(getImageAssets().getScrollTrack(), 0, y, 0);
            }
        }
        return scrollTrackTile;
    }
    /**
     * Sets the Select and Exit soft keys, drops the main menu's scroller and shows mainMenu offset
     * by the header image's height; mainMenu must already be assigned.
     */
    public final void showSelectExitMenu() {
        canvas.setSoftKeys(selectCommand, exitCommand, true);
        getInstance().mainMenu.scroller=null;
        canvas.show(mainMenu, 0, (getImageAssets().getCcHeader().getHeight()));
    }
    // Hands the stored URL to the platform, then always exits the midlet
    public final void sendPlatformRequest() {
        // On failure the screen is repainted and the exception is not rethrown; the finally block
        // exits in either case.
        try { MainMidlet.performPlateformRequest(platformRequestUrl); }
        catch(Exception e) { getInstance().midlet.repaintScreen(); }
        finally { midlet.exit(); }
    }
    public static String getDeviceClass() { return "generic"; }
    /**
     * Returns an empty string when the FavoriteMatches store is empty. Otherwise it reads only the
     * first id that listRecordIds returns, turns the bytes into a String with the platform default
     * charset, splits it on underscores and returns the element at position 1.
     */
    public final String getFavoriteMatches() {
        String matchId=new String();
        if(getRecordStoreHelper().isEmpty("FavoriteMatches")==false) {
            int[] arrayIds;
            arrayIds=getRecordStoreHelper().listRecordIds("FavoriteMatches");
            byte[] data=getRecordStoreHelper().getRecord("FavoriteMatches", arrayIds[0]);
            String newData=new String(data,0,data.length);
            CategoryList l=TextUtil.splitToList(newData,"_", false);
            matchId=l.get(1).toString();
        }
        return matchId;
    }
    public static boolean isEnabled() { return true; }
}
