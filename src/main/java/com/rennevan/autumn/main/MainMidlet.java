/*
 * Drives the MIDlet lifecycle. On first launch, startApp fills the shared AppContext with
 * settings, the brand code, the display, the canvas and the main menu. It then either shows the
 * key wizard canvas or runs drawSplashes, which steps through timed splash frames, loads key
 * codes, picks the first real screen in checkTimeZoneSettings and trims FavoriteMatches records in
 * updateRegistry. A later startApp, with the canvas already built, only repaints. Every screen
 * reaches these objects through the AppContext singleton, so the steps in startApp must run in
 * order before any screen uses them.
 */
package com.rennevan.autumn.main;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AdManager;
import unnamed.AppContext;
import unnamed.GameCanvas;
import unnamed.LiveMatchesScreen;
import unnamed.MainMenu;
import unnamed.MatchInfoScreen;
import unnamed.MatchMenuScreen;
import unnamed.PageState;
import unnamed.RecordStoreHelper;
import unnamed.Scheduler;
import unnamed.Settings;

public class MainMidlet extends MIDlet {
	public static boolean DISPLAY_ADS = false;
	public static boolean ALERT_ADS = false;
	public static boolean isRegistered = false;

	/**
	 * Set on every startApp and read by performPlateformRequest, so a call before the first
	 * startApp fails inside its try and returns false.
	 */
	private static MainMidlet instance = null;

	/**
	 * Order matters: the ads are saved before notifyDestroyed, since nothing runs after the MIDlet
	 * is destroyed.
	 */
	public void exit() {
		AdManager.getInstance().saveAds();
		AppContext.getInstance().canvas.menuOpen = false;
		AppContext.getInstance().midlet.notifyDestroyed();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public void pauseApp() {
	}

	public void startApp() throws MIDletStateChangeException {
		instance = this;
		// A null canvas marks the first start; when startApp is called again later only
		// repaintScreen runs, so every screen already built is kept.
		if (AppContext.getInstance().canvas == null) {
			AppContext.getInstance().midlet = this;
			AppContext.getInstance().settings = new Settings();
			// loadBrand must run before drawSplashes, which reads languageCode to decide whether
			// to show the two extra splash frames.
			loadBrand();
			AppContext.getInstance().display = Display.getDisplay(this);
			AppContext.getInstance().canvas = GameCanvas.getInstance();
			AppContext.getInstance().mainMenu = new MainMenu();
			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand,
					AppContext.getInstance().exitCommand, true);

			// In wizard mode the wizard canvas is shown directly, and the splash frames, key-code
			// loading and first-screen choice are not run from here.
			if (AppContext.getInstance().getKeyWizardCanvas().wizardMode == false) {
				drawSplashes();
			} else {
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().getKeyWizardCanvas());
			}
		} else {
			repaintScreen();
		}
	}

	/**
	 * Runs on the startApp thread and blocks it 2 s per frame: 6 s when languageCode is "Coke"
	 * (wizard steps 0, 1 and 2), 2 s otherwise. Any exception, including an interrupted sleep,
	 * skips every later step, including the choice of the first screen.
	 */
	public void drawSplashes() {
		try {
			if (AppContext.getInstance().languageCode != null) {
				if (AppContext.getInstance().languageCode.equals("Coke")) {
					AppContext.getInstance().getKeyWizardCanvas().wizardStep = 0;
					AppContext.getInstance().display.setCurrent(AppContext.getInstance().getKeyWizardCanvas());
					Thread.sleep(2000);

					AppContext.getInstance().getKeyWizardCanvas().wizardStep = 1;
					AppContext.getInstance().display.setCurrent(AppContext.getInstance().getKeyWizardCanvas());
					// Calling serviceRepaints after repaint makes the frame paint before the sleep
					// blocks this thread.
					AppContext.getInstance().getKeyWizardCanvas().repaint();
					AppContext.getInstance().getKeyWizardCanvas().serviceRepaints();
					Thread.sleep(2000);
				}
			}

			AppContext.getInstance().getKeyWizardCanvas().wizardStep = 2;
			AppContext.getInstance().display.setCurrent(AppContext.getInstance().getKeyWizardCanvas());
			AppContext.getInstance().getKeyWizardCanvas().repaint();
			AppContext.getInstance().getKeyWizardCanvas().serviceRepaints();
			Thread.sleep(2000);

			// valideteRegistration releases the wizard canvas, so it has to come after the last
			// splash frame that uses it.
			AppContext.getInstance().canvas.loadKeyCodes();
			valideteRegistration();
			updateRegistry();

			AppContext.getInstance().getImageAssets().background = null;
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Used on resume. The bar position is reset to the origin, then the canvas is refreshed five
	 * times 200 ms apart with isInBackground set (about 1 s), and once more after the flag is
	 * cleared.
	 */
	public void repaintScreen() {
		GameCanvas.barX = 0;
		GameCanvas.barY = 0;
		AppContext.getInstance().isInBackground = true;
		AppContext.getInstance().canvas.setFullScreenMode(true);
		for (int i = 0; i < 5; i++) {
			AppContext.getInstance().canvas.refresh();
			sleepBriefly();
		}
		AppContext.getInstance().isInBackground = false;
		AppContext.getInstance().canvas.refresh();
	}

	private static void sleepBriefly() {
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * Works only when getFavoriteMatches returns a non-empty string, which is parsed as a
	 * millisecond time. For each record counted in the store, if now is at or past that time, the
	 * first listed record id is deleted, and the store itself is removed once it is empty. A
	 * non-numeric string makes parseLong throw, and that is not caught here.
	 */
	public void updateRegistry() {
		if (!AppContext.getInstance().getFavoriteMatches().equals("")) {
			Date date = new Date();
			long currentTimeMillis = date.getTime();

			int i = 0;
			boolean flag = false;

			try {
				// The count is read once; if opening fails, i stays 0 and the loop is skipped. The
				// store is then opened a second time only to pass that handle to closeStore.
				i = AppContext.getInstance().getRecordStoreHelper().openStore("FavoriteMatches").getNumRecords();
				AppContext.getInstance().getRecordStoreHelper();
				RecordStoreHelper
						.closeStore(AppContext.getInstance().getRecordStoreHelper().openStore(
								"FavoriteMatches"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int k = 0; k < i; k++) {
				if (currentTimeMillis >= Long.parseLong(AppContext.getInstance().getFavoriteMatches())) {
					int[] ids = AppContext.getInstance().getRecordStoreHelper().listRecordIds(
							"FavoriteMatches");
					int deleteRecordUniqueId = ids[0];
					AppContext.getInstance().getRecordStoreHelper().deleteRecord("FavoriteMatches",
							deleteRecordUniqueId);
					if (AppContext.getInstance().getRecordStoreHelper().isEmpty(
							"FavoriteMatches")) {
						AppContext.getInstance().getRecordStoreHelper().deleteStore("FavoriteMatches");
						flag = true;
					}
				}
			}
			// flag is true only when the FavoriteMatches store was deleted in the loop above.
			if (flag != true) {
				Thread t = new Thread() {
					public final void run() {
						AppContext.getInstance();
					}
				};
				t.start();

			}
		}
	}

	public void deleteRMS() {
		AppContext.getInstance().getRecordStoreHelper().deleteStore("AdsInfo");
	}

	/**
	 * Chooses the first screen, then releases the wizard canvas image and clears the field so the
	 * collector can reclaim it.
	 */
	public void valideteRegistration() {
		checkTimeZoneSettings();
		AppContext.getInstance().getKeyWizardCanvas().releaseImage();

		AppContext.getInstance().keyWizardCanvas = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * An empty setting 26 means first-run setup is not done. In that case the venues screen shows
	 * for 2 s, then setting 28 decides the next screen. If 28 is empty, 28 is set to "1" and the
	 * info screen opens over sessions, so later runs go straight to sessions.
	 */
	public void checkTimeZoneSettings() {
		String setupDone = AppContext.getInstance().settings.getEntry(26);
		if (setupDone == null || setupDone.equals("")) {
			AppContext.getInstance().display.setCurrent(AppContext.getInstance().getVenues());
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String showTimeZone = AppContext.getInstance().settings.getEntry(28);

			if (showTimeZone != null && !showTimeZone.equals("")) {
				AppContext.getInstance().canvas.show(AppContext.getInstance().getSessions(), 0,
						AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
			} else {
				AppContext.getInstance().settings.setEntry("1", 28);
				AppContext.getInstance().getInfoScreen().openScreen(AppContext.getInstance().getSessions());
				AppContext.getInstance().canvas.show(AppContext.getInstance().getInfoScreen(), 0,
						AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
			}
		} else {
			// When isBusy is set, the screen that was current is restored and its feed refresh is
			// rescheduled with a 3000 ms delay.
			if (AppContext.getInstance().isBusy) {
				AppContext.getInstance().isBusy = false;
				// Phone and email are read before navigation; the reply further down is sent only
				// when both are non-empty.
				String phone = AppContext.getInstance().settings.getEntry(1);
				String email = AppContext.getInstance().settings.getEntry(2);

				// The branch follows currentPage. PageState and MatchInfoScreen reschedule a live
				// update, MatchMenuScreen refetches commentary, and any other page falls back to
				// the main menu. In the isExiting cases the PageState update is scheduled without
				// calling show.
				if (AppContext.getInstance().currentPage instanceof PageState) {
					AppContext.getInstance().getPageState().needsRedraw = true;
					Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
					AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0,
							AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				} else if (AppContext.getInstance().currentPage instanceof MatchInfoScreen) {

					if (AppContext.getInstance().isExiting) {
						AppContext.getInstance().getMatchInfoScreen().previousScreen = AppContext.getInstance()
								.getLiveMatchesScreen();
						AppContext.getInstance().getPageState().needsRedraw = true;
						Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(),
								LiveMatchesScreen.matchId, 3000L);
					} else {
						AppContext.getInstance().selectedIndex = 1;
						AppContext.getInstance().getMatchInfoScreen().previousScreen = AppContext.getInstance()
								.getPageState();
						Scheduler.fetchLiveUpdate(AppContext.getInstance().getMatchInfoScreen(),
								LiveMatchesScreen.matchId, 3000L);
						AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchInfoScreen(), 0,
								AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
					}
				} else if (!(AppContext.getInstance().currentPage instanceof MatchMenuScreen)) {
					AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0,
							AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				} else if (AppContext.getInstance().isExiting) {
					AppContext.getInstance().selectedIndex = 0;
					AppContext.getInstance().getPageState().needsRedraw = true;
					AppContext.getInstance().getMatchMenuScreen().previous = AppContext.getInstance()
							.getLiveMatchesScreen();
					Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(),
							LiveMatchesScreen.matchId, 3000L);
				} else {
					AppContext.getInstance().getMatchMenuScreen().previous = AppContext.getInstance()
							.getPageState();
					Scheduler.fetchCommentary(
							AppContext.getInstance().getMatchMenuScreen(), LiveMatchesScreen.matchId, 3000);
					AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchMenuScreen(), 0,
							AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				}
				// The reply runs after the refresh above has stamped lastUpdateTime, so its thread
				// belongs to the current session and is sent.
				if (!(phone == null || phone.equals("") || email == null
						|| email.equals(""))) {
					AppContext.getInstance().getMessageBox().messageType = AppContext.getInstance().currentPageId;
					AppContext.getInstance().sendReply();
				}
			} else {
				// Without isBusy the main menu is shown, and it is built on demand in case the
				// field was cleared.
				if (AppContext.getInstance().mainMenu == null) {
					AppContext.getInstance().mainMenu = new MainMenu();
				}
				AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0,
						AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
			}
		}
	}

	/**
	 * Returns platformRequest's result, which under MIDP is true when the MIDlet must exit before
	 * the request can be served. Any exception, including a null instance, yields false.
	 */
	public static boolean performPlateformRequest(String link) {
		boolean mustExit = false;
		try {
			mustExit = instance.platformRequest(link);
		} catch (Exception e) {
		}
		return mustExit;
	}

	/**
	 * The first record of the Brand store, decoded with the platform default charset, becomes
	 * languageCode; an empty store gives "1".
	 */
	private static void loadBrand() {
		RecordStoreHelper db = new RecordStoreHelper();
		if (db.isEmpty("Brand")) {
			AppContext.getInstance().languageCode = "1";
		} else {
			byte record[] = db.getRecord("Brand", db.listRecordIds("Brand")[0]);
			String brand = new String(record);
			AppContext.getInstance().languageCode = brand;
		}
	}
}
