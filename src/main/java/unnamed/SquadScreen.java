/*
 * Fetches a team's squad, lists the player names and hands the chosen player to the profile or
 * wagon graph fetch. load reads a row count, then an id and a name per player, into a fresh
 * CategoryList. render builds the Paginator on its first redraw, and drawSquadList paints the
 * visible window and stores the selected row's id in the static selectedPlayerId. UP and DOWN move
 * the selection and scroll the paginator, while FIRE or Select reads forWagonWheels on the team
 * select screen to choose between Scheduler.fetchWagonGraph and openProfile. Cancel and close stop
 * the request threads of both this screen and the player screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SquadScreen extends Screen implements StreamLoader {

	
	private int selectedIndex = 0;
	/**
	 * Row pitch of the row image height plus 1, used both to step rows and to count rows per page.
	 */
	private int lineHeight = AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
	/**
	 * Written only while the selected row is drawn, so commands act on the player highlighted in
	 * the last paint; -1 makes openProfile show a message instead of fetching.
	 */
	public static int selectedPlayerId;
	private boolean dataLoaded = true;
	/**
	 * Created lazily by render from the squad size and nulled by reset.
	 */
	public Paginator listView = null;
	private CategoryList squad = null;
	public ServerRequestThread listener = null;
	/**
	 * Passed to both fetches; this class never assigns it.
	 */
	public String team = null;

	/**
	 * OK closes the menu, resets page state when dataLoaded is false and, if
	 * AppContext.isRequestPending is set, clears it and opens the registration form; Cancel stops
	 * both request threads and the network timer.
	 */
	public void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().backCommand) {
			if (AppContext.getInstance().tickerAnimator != null) {
				AppContext.getInstance().tickerAnimator.stop();
			}
			selectedIndex = 0;
			AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamSelectScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			// reset runs after the team select screen is shown because it clears AppContext's
			// squadScreen reference.
			reset();
		} else if (command == AppContext.getInstance().selectCommand) {
			// When the squads were opened for wagon wheels, selection opens the wagon graph instead of
			// the profile.
			if (AppContext.getInstance().getTeamSelectScreen().forWagonWheels) {
				Scheduler.fetchWagonGraph(AppContext.getInstance().getGraphInfoScreen(), LiveMatchesScreen.matchId, selectedPlayerId, this.team);
			} else {
				openProfile();
			}
		} else if (command == AppContext.getInstance().okCommand) {
			AppContext.getInstance().canvas.menuOpen = false;
			super.display.refresh();
			if (dataLoaded == false) {
				AppContext.getInstance().getPageState().reset();

			}
			if (AppContext.isRequestPending) {
				AppContext.isRequestPending = false;
				AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

			}
		} else if (command == AppContext.getInstance().cancelCommand) {
			releaseProfile();
			AppContext.getInstance().getNetwork().stopTimer();
		} else {

			AppContext.getInstance().canvas.handleCommand(command);
		}
	}

	public Image render(Graphics g) {
		if (needsRedraw) {
			if (listView == null) {
				// Rows per page is content height / lineHeight, e.g. 200 / 21 = 9 for a 20-pixel
				// row image.
				listView = new Paginator(squad.size, getContentHeight(), getContentHeight() / lineHeight);
			}
			g.setColor(0xffffff);
			g.fillRect(0, 0, getContentWidth(), getContentHeight());
			drawSquadList(g);
			needsRedraw = false;
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	public void handleKey(int keyCode) {
		// Keys are ignored while the menu is open, the network is busy or a redraw is pending, so
		// each move starts from a painted selection whose id is already in selectedPlayerId.
		if (AppContext.getInstance().canvas.menuOpen || AppContext.getInstance().getNetwork().running == true || needsRedraw == true) return;
		int action = super.display.getGameAction(keyCode);

		switch (action) {

		case Canvas.DOWN:
			// The paginator scrolls only once the selection reaches listView.end: with offset 0
			// and end 9, moving from 8 to 9 calls scrollDown.
			if (selectedIndex < listView.count - 1) {
				selectedIndex++;

				if ((selectedIndex >= listView.end - 1) && (listView.scrollable == true)) {
					if (selectedIndex >= listView.end) {
						listView.scrollDown();
					}
				}
				needsRedraw = true;
				super.display.refresh();

			}
			break;

		case Canvas.UP:
			if (selectedIndex <= 0) return;

			selectedIndex--;

			// Moving above the first visible row scrolls the window up.
			if (selectedIndex < listView.offset) {
				listView.scrollUp();
			}
			needsRedraw = true;
			super.display.refresh();
			break;

		// FIRE does the same as the Select command.
		case Canvas.FIRE:
			if (AppContext.getInstance().getTeamSelectScreen().forWagonWheels) {
				Scheduler.fetchWagonGraph(AppContext.getInstance().getGraphInfoScreen(), LiveMatchesScreen.matchId, selectedPlayerId, this.team);
			} else {
				openProfile();
			}
		}
	}

	/**
	 * Hands selectedPlayerId to the player screen and schedules the profile fetch with that screen
	 * as the target.
	 */
	private void openProfile() {
		if (selectedPlayerId != -1) {
			AppContext.getInstance().getPlayerScreen().playerId = selectedPlayerId;
			// The getPlayerScreen() result here is unused; the following line fetches it again.
			AppContext.getInstance().getPlayerScreen();
			Scheduler.fetchPlayerProfile(AppContext.getInstance().getPlayerScreen(), selectedPlayerId, LiveMatchesScreen.matchId, this.team);
		} else
			AppContext.getInstance().getMessageBox().show(5, "Info", "Profile of this player is not available", true);
	}

	/**
	 * Stream layout: an int row count, then a player id string and name string per row; a count of
	 * zero or less is followed by an int status, a title, a message and, for status 22, a URL for
	 * the canvas.
	 */
	public void load(InputStream in) {
		try {
			AppContext.getInstance().tickerAnimator.stop();
			AppContext.getInstance().getImageAssets().clearCache();
			StreamCodec io = new StreamCodec();
			int rowCount = io.readInt(in);

			CategoryList items = null;
			if (rowCount <= 0) {
				int status = io.readInt(in);
				String title = io.readString(in);
				String message = io.readString(in);
				if (status == 22) AppContext.getInstance().canvas.url = io.readString(in);
				AppContext.getInstance().getMessageBox().show(status, title, message, true);

				if (this.listener != null) {
					this.listener.running = false;
					this.listener = null;
				}

				System.gc();
				Runtime.getRuntime().gc();
				return;
			}

			// A fresh list replaces the previous squad, so rows from an earlier team are not kept.
			squad = null;
			squad = new CategoryList();
			squad.clear();

			for (int i = 0; i < rowCount; i++) {
				PlayerEntry player = new PlayerEntry();
				// Ids stay strings here and are parsed with Integer.parseInt only when their row
				// is drawn selected.
				player.playerId = io.readString(in);
				player.name = io.readString(in);
				squad.add(player);
			}

			dataLoaded = true;
			needsRedraw = true;
			System.gc();
			Runtime.getRuntime().gc();
			// This squad screen is shown only if the request thread is still running; a cancelled
			// request leaves the current screen in place.
			if (this.listener != null) {
				if (this.listener.running) {
					AppContext.getInstance().canvas.show(AppContext.getInstance().getSquadScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				}
			} else
				return;

		} catch (Exception ex) {
			// Any read or parse failure falls back to the team select screen with a generic message.
			AppContext.getInstance().getMessageBox().show(5, "Info", "Squad profile is not available. Please retry later.", true);
			AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamSelectScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			if (this.listener != null) {
				this.listener.running = false;
				this.listener = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			ex.printStackTrace();
		}
	}

	public void handle(ServerRequestThread listener) {
		this.listener = listener;
	}

	public void handleKeyReleased(int keyCode) {
	}

	/**
	 * Paints rows listView.offset up to end - 1 from y 1, one lineHeight apart, with names at
	 * originX + 5 and 6 pixels below each row top, then a scroll bar when the list is scrollable.
	 */
	private void drawSquadList(Graphics g) {
		int offsetY = 1;
		BitmapFont selectedFont = AppContext.getInstance().getTahomaBoldFont();
		BitmapFont normalFont = AppContext.getInstance().getTahomaNormalFont();
		for (int i = listView.offset; i < listView.end; i++) {
			PlayerEntry player = (PlayerEntry) squad.get(i);
			// The selected row uses the Tahoma bold font on the highlighted background; other rows
			// use the Tahoma normal font on the plain background.
			if (i == selectedIndex) {
				BitmapFont.activeFont = selectedFont;
				BitmapFont.activeFont.rowOffset = 0;
				g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, offsetY, 0);
				this.selectedPlayerId = Integer.parseInt(player.playerId);
				TextUtil.drawText(player.name, originX + 5, offsetY + 6, g);
				offsetY += lineHeight;
			} else {
				BitmapFont.activeFont = normalFont;
				BitmapFont.activeFont.rowOffset = 0;
				g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, offsetY, 0);
				TextUtil.drawText(player.name, originX + 5, offsetY + 6, g);
				offsetY += lineHeight;

			}
		}
		if (listView.scrollable == true) {
			// The scroll track sits 4 pixels from the right edge and uses the paginator's track
			// length, step and thumb position.
			AppContext.getInstance().drawVerticalTiles(g, getContentWidth() - 4, 0, listView.trackLength, listView.step, listView.thumbY);
		}
	}

	/**
	 * While a request is running only Cancel is offered.
	 */
	public void activate() {
		if (AppContext.getInstance().getNetwork().running) {
			AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
		} else {

			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
		}
	}

	public void paint(Graphics g) {

	}

	public void close() {
		releaseProfile();
		AppContext.getInstance().lastUpdateTime = 0;
	}

	/**
	 * Stops the player screen's pending request, stamping lastUpdateTime with the current time
	 * only when one was pending, then stops this screen's own request.
	 */
	private void releaseProfile() {
		if (AppContext.getInstance().getPlayerScreen().listener != null) {
			AppContext.getInstance().getPlayerScreen().listener.running = false;
			AppContext.getInstance().getPlayerScreen().listener = null;
			AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
		}
		if (this.listener != null) {
			this.listener.running = false;
			this.listener = null;
		}
	}

	/**
	 * Drops the list, paginator and listener and clears AppContext's squadScreen field; the Back
	 * command has already set the selection index to 0.
	 */
	private void reset() {
		this.listView = null;
		this.squad = null;
		this.listener = null;
		AppContext.getInstance().squadScreen = null;
		System.gc();
		Runtime.getRuntime().gc();
	}
}
