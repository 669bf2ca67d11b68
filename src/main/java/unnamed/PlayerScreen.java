/*
 * Fetches and shows one player's career profile. load reads a status-first stream into a new
 * PlayerData and marks the screen for redraw. While the request thread given through handle is
 * still running, load also switches the canvas to this screen, and render then paints the profile
 * into the canvas back buffer only when needsRedraw is set. A status other than 1, or any
 * exception, instead shows a message box and stops that thread. Back returns to the squad screen
 * and reset then drops the data, while wagon wheels hands the loaded name and playerId to
 * Scheduler; row layout switches at a canvas height of 220 pixels.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerScreen extends Screen implements StreamLoader {

	
	/**
	 * Request thread delivering this screen's data; handle sets it, and load's failure paths and
	 * close set its running flag false before nulling it, while reset only nulls it.
	 */
	public ServerRequestThread listener = null;
	/**
	 * Null until load parses a profile and again after reset; the wagon wheels command and
	 * drawPlayerProfile read its fields.
	 */
	private PlayerData player = null;
	/**
	 * Set by SquadScreen.openProfile before the profile fetch and passed on to the wagon graph
	 * fetch.
	 */
	public int playerId = 0;
	/**
	 * Top y of the first row; no method here changes it, so rows always start at 0.
	 */
	private int scrollOffset = 0;
	/**
	 * Text indent, starting at originX.
	 */
	private int indent = originX;

	/**
	 * Back tears down this screen, wagon wheels requests the graph for the loaded player in the
	 * current match, and every other command is passed to the canvas.
	 */
	public void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().backCommand) {
			if (AppContext.getInstance().tickerAnimator != null) {
				AppContext.getInstance().tickerAnimator.stop();
			}

			AppContext.getInstance().canvas.show(AppContext.getInstance().getSquadScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			// Called after the squad screen is shown, since reset clears the player data and
			// AppContext's reference to this screen.
			reset();
			return;
		} else if (command == AppContext.getInstance().wagonWheelsCommand) {
			// Reads player.name, so it relies on load having parsed a profile first.
			Scheduler.fetchWagonGraph(AppContext.getInstance().getGraphInfoScreen(), LiveMatchesScreen.matchId, this.playerId, this.player.name);
		} else {

			AppContext.getInstance().canvas.handleCommand(command);
		}
	}

	/**
	 * Repaints only when load has set needsRedraw; other calls return the back buffer without
	 * drawing.
	 */
	public Image render(Graphics g) {
		if (needsRedraw) {

			g.setColor(0xffffff);
			g.fillRect(0, 0, getContentWidth(), getContentHeight());
			drawPlayerProfile(g);
			needsRedraw = false;
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	public void handleKey(int keyCode) {

	}

	/**
	 * Stream layout: an int status, then on status 1 a fixed sequence of strings. Every string is
	 * read in server order, including the discarded ones, so later fields stay aligned; one extra
	 * or missing read would shift every following field.
	 */
	public void load(InputStream in) {
		if (AppContext.getInstance().tickerAnimator != null) {
			AppContext.getInstance().tickerAnimator.stop();
		}
		AppContext.getInstance().getImageAssets().clearCache();
		try {
			StreamCodec io = new StreamCodec();
			int status = io.readInt(in);
			if (status != 1) {

				// On a status other than 1 the stream carries a message-box type, a title and a
				// message instead of profile data.
				int type = io.readInt(in);
				String title = io.readString(in);
				String message = io.readString(in);
				// Only type 22 carries a fourth string, which is stored as the canvas url.
				if (type == 22) AppContext.getInstance().canvas.url = io.readString(in);
				AppContext.getInstance().getMessageBox().show(type, title, message, true);
				if (this.listener != null) {
					this.listener.running = false;
					this.listener = null;
				}

				// Memory is reclaimed before returning, as on each exit path of load.
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}

			// A fresh PlayerData replaces any earlier one, so fields from a previous player are
			// not carried over.
			this.player = new PlayerData();
			player.team = io.readString(in);

			player.name = io.readString(in);
			// values not shown on this screen are read and discarded
			io.readString(in);

			player.inns = io.readString(in);
			player.notOut = io.readString(in);

			player.runs = io.readString(in);

			player.hundreds = io.readString(in);
			player.fifties = io.readString(in);
			io.readString(in);

			player.average = io.readString(in);
			player.highScore = io.readString(in);
			io.readString(in);

			player.wickets = io.readString(in);

			player.bowlingAverage = io.readString(in);
			player.strikeRate = io.readString(in);
			player.best = io.readString(in);
			io.readString(in);
			io.readString(in);

			player.battingStyle = io.readString(in);
			// An empty style becomes placeholder text so the Batting row shows a value rather than
			// just its label.
			if (player.battingStyle.equals("")) {
				player.battingStyle = "Style not available";
			}
			player.bowlingStyle = io.readString(in);
			if (player.bowlingStyle.equals("")) {
				player.bowlingStyle = "Style not available";
			}

			// Set before the screen switch so the first render after show paints the new profile.
			needsRedraw = true;
			System.gc();
			Runtime.getRuntime().gc();
			// A null listener returns at once, and a listener whose running flag was cleared by
			// close or by SquadScreen's Cancel leaves the current screen showing, so a cancelled
			// fetch does not bring up the profile.
			if (this.listener != null) {
				if (this.listener.running) {
					AppContext.getInstance().canvas.show(AppContext.getInstance().getPlayerScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				}
			} else
				return;
		} catch (Exception ex) {
			// On any failure the squad screen is restored and the request thread is stopped.
			AppContext.getInstance().getMessageBox().show(5, "Info", "Player profile is not available. Please retry later.", true);
			AppContext.getInstance().canvas.show(AppContext.getInstance().getSquadScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			if (this.listener != null) {
				this.listener.running = false;
				this.listener = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			ex.printStackTrace();
		}
	}

	/**
	 * Receives the thread serving this request so load can test its running flag and close can
	 * stop it.
	 */
	public void handle(ServerRequestThread listener) {
		this.listener = listener;
	}

	public void handleKeyReleased(int keyCode) {
	}

	/**
	 * Tiles row backgrounds over the content area, then draws text row by row, each row advancing
	 * by the row image height plus rowGap. Text is centred vertically by (row height - font
	 * lineHeight) / 2 plus a 1 or 2 pixel nudge: a 20-pixel row with a 12-pixel font puts the text
	 * 4 + 1 = 5 pixels down.
	 */
	private void drawPlayerProfile(Graphics g) {
		int i;
		int rowCount;
		Image rowBg = AppContext.getInstance().getImageAssets().getFullscoreCardNormal();
		BitmapFont valueFont = AppContext.getInstance().getTahomaNormalFont();
		BitmapFont labelFont = AppContext.getInstance().getTahomaBoldFont();
		int rowGap = 0;
		int offsetY = this.scrollOffset;
		// A one-pixel gap applies only for content widths 177 to 240; narrower and wider screens
		// pack rows edge to edge.
		if (getContentWidth() > 176 && getContentWidth() <= 240) {
			rowGap = 1;
		}
		// The extra row covers the remainder: content height 200 with a 20-pixel image gives 200 /
		// 21 = 9, plus 1 = 10 rows, 200 pixels.
		rowCount = getContentHeight() / (rowBg.getHeight() + 1);
		rowCount++;
		for (i = 0; i < rowCount; i++) {
			g.drawImage(rowBg, 0, offsetY, 0);
			offsetY += rowBg.getHeight() + rowGap;
		}
		offsetY = this.scrollOffset;
		int offsetX = indent + 5;

		// The font is chosen through the static BitmapFont.activeFont, which SquadScreen also
		// sets, so label and value fonts are reassigned before their text and the centring uses
		// that font's lineHeight.
		BitmapFont.activeFont = labelFont;
		TextUtil.drawText(this.player.name, offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g);
		offsetY += rowBg.getHeight() + rowGap;

		TextUtil.drawText(this.player.team, offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g);

		offsetY += rowBg.getHeight() + rowGap;
		BitmapFont.activeFont = labelFont;
		TextUtil.drawText("Batting:", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g);
		BitmapFont.activeFont = valueFont;
		// The value starts 8 pixels after the bold label's width; the Bowling value below uses a
		// 5-pixel gap.
		TextUtil.drawText(this.player.battingStyle, offsetX + labelFont.stringWidth("Batting:") + 8, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 2, g);

		offsetY += rowBg.getHeight() + rowGap;
		BitmapFont.activeFont = labelFont;
		TextUtil.drawText("Bowling:", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		BitmapFont.activeFont = valueFont;
		TextUtil.drawText(this.player.bowlingStyle, offsetX + labelFont.stringWidth("Bowling:") + 5, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 2, g);

		offsetY += rowBg.getHeight() + rowGap;

		offsetX = indent + 5;
		BitmapFont.activeFont = labelFont;
		String str = new String("Inns :");
		TextUtil.drawText(str, offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		BitmapFont.activeFont = valueFont;
		// rowOffset is reset to 0 on the shared font objects before each stats text is drawn.
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.inns, (offsetX + AppContext.getInstance().getTahomaBoldFont().stringWidth(str) + 2), offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		// Above a canvas height of 220, Not Out gets its own row at the left; otherwise it sits on
		// the Inns row at half the content width, e.g. x = indent + 5 + 88 for a 176-pixel width.
		if (GameCanvas.getInstance().getHeight() > 220) {
			offsetY += rowBg.getHeight() + rowGap;
			offsetX = indent + 5;

		} else {
			offsetX = indent + 5;
			offsetX += getContentWidth() / 2;
		}
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("Not Out :");
		TextUtil.drawText("Not Out :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.notOut, offsetX + AppContext.getInstance().getTahomaBoldFont().stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		offsetY += rowBg.getHeight() + rowGap;
		offsetX = indent + 5;
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("Runs :");
		TextUtil.drawText("Runs :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.runs, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		// On short screens strike rate fills the right half of the Runs row; taller screens draw
		// it after the batting average on the next row.
		if (GameCanvas.getInstance().getHeight() <= 220) {
			offsetX += getContentWidth() / 2;
			BitmapFont.activeFont = labelFont;
			BitmapFont.activeFont.rowOffset = 0;
			str = new String("SR :");
			TextUtil.drawText("SR :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
			BitmapFont.activeFont = valueFont;
			BitmapFont.activeFont.rowOffset = 0;
			TextUtil.drawText(this.player.strikeRate, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		}

		offsetY += rowBg.getHeight() + rowGap;
		offsetX = indent + 5;
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("100 :");
		TextUtil.drawText("100 :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.hundreds, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		// The 100, 50, Avg and SR columns step by quarter widths; with height over 220, a 240
		// width and indent 0 they land at x 5, 60, 110 and 170.
		if (GameCanvas.getInstance().getHeight() > 220) {
			offsetX = offsetX + getContentWidth() / 4 - 5;
		} else {
			offsetX = offsetX + getContentWidth() / 4;
		}
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("50 :");
		TextUtil.drawText("50 :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.fifties, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		// On short screens Avg returns to the half-width column, e.g. x 93 for a 176 width with
		// indent 0, lining up under Not Out and SR.
		if (GameCanvas.getInstance().getHeight() > 220) {
			offsetX = offsetX + getContentWidth() / 4 - 10;
		} else {
			offsetX = indent + 5;
			offsetX += getContentWidth() / 2;
		}
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("Avg :");
		TextUtil.drawText("Avg :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.average, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		if (GameCanvas.getInstance().getHeight() > 220) {
			offsetX = offsetX + getContentWidth() / 4;
			BitmapFont.activeFont = labelFont;
			BitmapFont.activeFont.rowOffset = 0;
			str = new String("SR :");
			TextUtil.drawText("SR :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
			BitmapFont.activeFont = valueFont;
			BitmapFont.activeFont.rowOffset = 0;
			TextUtil.drawText(this.player.strikeRate, offsetX + labelFont.stringWidth(str) + 2, offsetY + 2 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		}
		offsetY += rowBg.getHeight() + rowGap;
		offsetX = indent + 5;
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("HS :");
		TextUtil.drawText("HS :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.highScore, offsetX + labelFont.stringWidth(str) + 2, offsetY + 2 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		// Best takes a middle column, indent + width / 2 - 5 on tall screens, and the same
		// half-width x as Avg on short ones.
		if (GameCanvas.getInstance().getHeight() > 220) {
			offsetX = indent + getContentWidth() / 2 - 5;
		} else {
			offsetX = indent + 5;
			offsetX += getContentWidth() / 2;
		}
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("Best :");
		TextUtil.drawText("Best :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.best, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		offsetY += rowBg.getHeight() + rowGap;
		offsetX = indent + 5;
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("Wickets :");
		TextUtil.drawText("Wickets :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.wickets, offsetX + labelFont.stringWidth(str) + 2, offsetY + 1 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);

		// The bowling average uses the same column as Best, so the two rows line up.
		if (GameCanvas.getInstance().getHeight() > 220) {
			offsetX = indent + getContentWidth() / 2 - 5;
		} else {
			offsetX = indent + 5;
			offsetX += getContentWidth() / 2;
		}
		BitmapFont.activeFont = labelFont;
		BitmapFont.activeFont.rowOffset = 0;
		str = new String("Avg :");
		TextUtil.drawText("Avg :", offsetX, offsetY + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		BitmapFont.activeFont = valueFont;
		BitmapFont.activeFont.rowOffset = 0;
		TextUtil.drawText(this.player.bowlingAverage, offsetX + labelFont.stringWidth(str) + 2, offsetY + 2 + (rowBg.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
		offsetY += rowBg.getHeight();

	}

	public void activate() {
		// The check builds a new LiveMatchesScreen and tests it against the class of the match
		// menu's previous screen.
		if (AppContext.getInstance().getMatchMenuScreen().previous != null) {
			// When the match menu screen's previous screen is a live-matches screen, the wagon
			// wheels key is hidden and only Back is offered.
			if (AppContext.getInstance().getMatchMenuScreen().previous.getClass().isInstance(new LiveMatchesScreen())) {
				AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
			} else {
				AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().wagonWheelsCommand, AppContext.getInstance().backCommand, true);
			}
		} else {
			// With no previous screen recorded, both wagon wheels and Back are offered.
			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().wagonWheelsCommand, AppContext.getInstance().backCommand, true);
		}
	}

	public void paint(Graphics g) {

	}

	/**
	 * Stops any pending request and zeroes AppContext.lastUpdateTime, whereas
	 * SquadScreen.releaseProfile stamps the current time when it stops this screen's request.
	 */
	public void close() {
		if (this.listener != null) {
			this.listener.running = false;
			this.listener = null;
		}
		AppContext.getInstance().lastUpdateTime = 0;
	}

	/**
	 * Drops the profile and AppContext's playerScreen field; unlike close, it nulls the listener
	 * without clearing its running flag.
	 */
	private void reset() {

		this.listener = null;
		this.player = null;
		AppContext.getInstance().playerScreen = null;
		System.gc();
		Runtime.getRuntime().gc();
	}
}
