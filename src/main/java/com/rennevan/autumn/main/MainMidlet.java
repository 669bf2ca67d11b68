package com.rennevan.autumn.main;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppContext;
import unnamed.Feeds;
import unnamed.LiveUpdateScreen;
import unnamed.MainCanvas;
import unnamed.MainMenu;
import unnamed.MatchDetailScreen;
import unnamed.MatchListScreen;
import unnamed.RecordStoreHelper;
import unnamed.RefreshScheduler;
import unnamed.SessionManager;
import unnamed.Settings;
import unnamed.StateStore;

/**
 * MIDlet entry point; startApp builds the shared AppContext once and later calls only repaint, so
 * resume never rebuilds screens.
 */
public class MainMidlet extends MIDlet {
	public static boolean DISPLAY_ADS = false;
	public static boolean ALERT_ADS = false;
	public static boolean isRegistered = false;

	private static MainMidlet instance = null;

	/**
	 * Order matters: the session is closed and state saved before notifyDestroyed, since nothing
	 * runs after the MIDlet is destroyed.
	 */
	public void exit() {
		SessionManager.getInstance().close();
		StateStore.save("1");
		AppContext.getInstance().running = false;
		AppContext.getInstance().canvas.dialogShown = false;
		AppContext.getInstance().midlet.notifyDestroyed();
	}

	public void destroyApp(boolean flag) throws MIDletStateChangeException {
	}

	public void pauseApp() {
	}

	/**
	 * The canvas being null marks a cold start; on a resume from pause the existing objects are
	 * kept and only redrawn.
	 */
	public void startApp() throws MIDletStateChangeException {
		instance = this;
		if (AppContext.getInstance().canvas == null) {
			AppContext.getInstance().midlet = this;
			AppContext.getInstance().settings = new Settings();
			// Brand must be loaded before the splash sequence, which branches on it.
			loadBrand();
			AppContext.getInstance().display = Display.getDisplay(this);
			AppContext.getInstance().canvas = MainCanvas.getInstance();
			AppContext.getInstance().mainMenu = new MainMenu();
			AppContext.getInstance().canvas.setCommands(AppContext.getInstance().initialLeftCommand,
					AppContext.getInstance().initialRightCommand, true);

			// A splash already shown is put back on screen instead of replaying the timed
			// sequence.
			if (AppContext.getInstance().getSplashScreen().shown == false) {
				drawSplashes();
			} else {
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().getSplashScreen());
			}
		} else {
			repaintScreen();
		}
	}

	/**
	 * Runs on the startApp thread and blocks it for 2 s per splash (6 s with the "Coke" brand, 2 s
	 * otherwise). Any exception ends the sequence silently, so the canvas may never start.
	 */
	public void drawSplashes() {
		try {
			if (AppContext.getInstance().getBrand() != null) {
				if (AppContext.getInstance().getBrand().equals("Coke")) {
					AppContext.getInstance().getSplashScreen().splashIndex = 0;
					AppContext.getInstance().display.setCurrent(AppContext.getInstance().getSplashScreen());
					Thread.sleep(2000);

					AppContext.getInstance().getSplashScreen().splashIndex = 1;
					AppContext.getInstance().display.setCurrent(AppContext.getInstance().getSplashScreen());
					AppContext.getInstance().getSplashScreen().repaint();
					AppContext.getInstance().getSplashScreen().serviceRepaints();
					Thread.sleep(2000);
				}
			}

			// Splash 2 is shown for every brand; splashes 0 and 1 only for "Coke".
			AppContext.getInstance().getSplashScreen().splashIndex = 2;
			AppContext.getInstance().display.setCurrent(AppContext.getInstance().getSplashScreen());
			AppContext.getInstance().getSplashScreen().repaint();
			AppContext.getInstance().getSplashScreen().serviceRepaints();
			Thread.sleep(2000);

			AppContext.getInstance().canvas.start();
			valideteRegistration();
			updateRegistry();

			// The splash image is dropped and a collection requested only after the canvas is
			// running and the splash screen disposed.
			AppContext.getInstance().getResources().splashImage = null;
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Repaints five times, 200 ms apart, with forced repaint on, then once more with it off; about
	 * 1 s of blocking on resume.
	 */
	public void repaintScreen() {
		MainCanvas.offsetX = 0;
		MainCanvas.offsetY = 0;
		AppContext.forceRepaint = true;
		AppContext.getInstance().canvas.setFullScreenMode(true);
		for (int i = 0; i < 5; i++) {
			AppContext.getInstance().canvas.refresh();
			sleepBriefly();
		}
		AppContext.forceRepaint = false;
		AppContext.getInstance().canvas.refresh();
	}

	private static void sleepBriefly() {
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * An empty expiry time skips the purge. Otherwise it must parse as a long of epoch
	 * milliseconds, or parseLong throws out of this method.
	 */
	public void updateRegistry() {
		if (!AppContext.getInstance().getExpiryTime().equals("")) {
			Date date = new Date();
			long currentTimeMillis = date.getTime();

			int i = 0;
			boolean flag = false;

			try {
				// The count is taken once; if opening fails it stays 0 and the loop does nothing.
				i = AppContext.getInstance().getStorage().openStore("FavoriteMatches").getNumRecords();
				AppContext.getInstance().getStorage();
				RecordStoreHelper
						.close(AppContext.getInstance().getStorage().openStore(
								"FavoriteMatches"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each pass deletes the lowest record id, so after the expiry time all counted records
			// go, one per pass; the store itself is deleted when it empties.
			for (int k = 0; k < i; k++) {
				if (currentTimeMillis >= Long.parseLong(AppContext.getInstance().getExpiryTime())) {
					int[] ids = AppContext.getInstance().getStorage().getRecordIds(
							"FavoriteMatches");
					int deleteRecordUniqueId = ids[0];
					AppContext.getInstance().getStorage().deleteRecord("FavoriteMatches",
							deleteRecordUniqueId);
					if (AppContext.getInstance().getStorage().isEmpty(
							"FavoriteMatches")) {
						AppContext.getInstance().getStorage().deleteStore("FavoriteMatches");
						flag = true;
					}
				}
			}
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
		AppContext.getInstance().getStorage().deleteStore("AdsInfo");
	}

	public void valideteRegistration() {
		checkTimeZoneSettings();
		AppContext.getInstance().getSplashScreen().dispose();

		AppContext.getInstance().splashScreen = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Setting 26 empty means first run: welcome screen for 2 s, then the time zone screen once
	 * (setting 28 is set to "1"), else the schedule.
	 */
	public void checkTimeZoneSettings() {
		String setupDone = AppContext.getInstance().settings.get(26);
		if (setupDone == null || setupDone.equals("")) {
			AppContext.getInstance().display.setCurrent(AppContext.getInstance().getWelcomeScreen());
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String showTimeZone = AppContext.getInstance().settings.get(28);

			if (showTimeZone != null && !showTimeZone.equals("")) {
				AppContext.getInstance().canvas.showScreen(AppContext.getInstance().getScheduleScreen(), 0,
						AppContext.getInstance().getResources().titleBarImage().getHeight());
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
			} else {
				AppContext.getInstance().settings.set("1", 28);
				AppContext.getInstance().getTimeZoneScreen().setNextScreen(AppContext.getInstance().getScheduleScreen());
				AppContext.getInstance().canvas.showScreen(AppContext.getInstance().getTimeZoneScreen(), 0,
						AppContext.getInstance().getResources().titleBarImage().getHeight());
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
			}
		} else {
			// resumePending restores the screen that was current and reschedules its feed refresh
			// with a 3000 ms delay.
			if (AppContext.getInstance().resumePending) {
				AppContext.getInstance().resumePending = false;
				String primarySetting = AppContext.getInstance().settings.get(1);
				String secondarySetting = AppContext.getInstance().settings.get(2);
				if (!(primarySetting == null || primarySetting.equals("") || secondarySetting == null
						|| secondarySetting.equals(""))) {
					AppContext.getInstance().getAlert().returnTarget = AppContext.getInstance().defaultReturnTarget;
					AppContext.getInstance().applySavedSettings();
				}

				if (AppContext.getInstance().currentScreen instanceof MatchListScreen) {
					AppContext.getInstance().getMatchListScreen().refreshing = true;
					RefreshScheduler.schedule(AppContext.getInstance().getMatchListScreen(), Feeds.DEFAULT, 3000L);
					AppContext.getInstance().canvas.showScreen(AppContext.getInstance().getMatchListScreen(), 0,
							AppContext.getInstance().getResources().titleBarImage().getHeight());
				} else if (AppContext.getInstance().currentScreen instanceof LiveUpdateScreen) {

					if (AppContext.getInstance().liveMode) {
						AppContext.getInstance().getLiveUpdateScreen().backScreen = AppContext.getInstance()
								.getSummaryScreen();
						AppContext.getInstance().getMatchListScreen().refreshing = true;
						RefreshScheduler.schedule(AppContext.getInstance().getMatchListScreen(),
								Feeds.DEFAULT, 3000L);
					} else {
						AppContext.getInstance().viewMode = 1;
						AppContext.getInstance().getLiveUpdateScreen().backScreen = AppContext.getInstance()
								.getMatchListScreen();
						RefreshScheduler.schedule(AppContext.getInstance().getLiveUpdateScreen(),
								Feeds.DEFAULT, 3000L);
						AppContext.getInstance().canvas.showScreen(AppContext.getInstance().getLiveUpdateScreen(), 0,
								AppContext.getInstance().getResources().titleBarImage().getHeight());
					}
				} else if (!(AppContext.getInstance().currentScreen instanceof MatchDetailScreen)) {
					AppContext.getInstance().canvas.showScreen(AppContext.getInstance().getHomeScreen(), 0,
							AppContext.getInstance().getResources().titleBarImage().getHeight());
				} else if (AppContext.getInstance().liveMode) {
					AppContext.getInstance().viewMode = 0;
					AppContext.getInstance().getMatchListScreen().refreshing = true;
					AppContext.getInstance().getMatchDetailScreen().backScreen = AppContext.getInstance()
							.getSummaryScreen();
					RefreshScheduler.schedule(AppContext.getInstance().getMatchListScreen(),
							Feeds.DEFAULT, 3000L);
				} else {
					AppContext.getInstance().getLiveUpdateScreen().backScreen = AppContext.getInstance()
							.getMatchListScreen();
					RefreshScheduler.schedule(
							AppContext.getInstance().getMatchDetailScreen(), Feeds.DEFAULT, 3000);
					AppContext.getInstance().canvas.showScreen(AppContext.getInstance().getMatchDetailScreen(), 0,
							AppContext.getInstance().getResources().titleBarImage().getHeight());
				}
			} else {
				if (AppContext.getInstance().mainMenu == null) {
					AppContext.getInstance().mainMenu = new MainMenu();
				}
				AppContext.getInstance().canvas.showScreen(AppContext.getInstance().mainMenu, 0,
						AppContext.getInstance().getResources().titleBarImage().getHeight());
				AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
			}
		}
	}

	/**
	 * Returns false if platformRequest throws or startApp has not yet set the instance.
	 */
	public static boolean performPlateformRequest(String link) {
		boolean flag = false;
		try {
			flag = instance.platformRequest(link);
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * An empty "Brand" store gives the brand "1"; otherwise the first record's bytes, decoded with
	 * the platform default charset.
	 */
	private static void loadBrand() {
		RecordStoreHelper db = new RecordStoreHelper();
		if (db.isEmpty("Brand")) {
			AppContext.getInstance().brand = new String();
			AppContext.getInstance().brand = "1";
		} else {
			byte recId[] = db.readRecord("Brand", db.getRecordIds("Brand")[0]);
			String brand = new String(recId);
			AppContext.getInstance().brand = brand;
		}
	}
}
