/*
 * Shows match highlights fetched from the server in ranges of innings (startIndex to endIndex
 * inclusive), plus a popup that offers Next and/or Previous. load parses the response into lines,
 * marks headings with a "00" prefix, and shows the screen when a request thread was registered
 * through handle. render draws the title image, the visible lines and a scrollbar through a
 * Paginator rebuilt whenever scroll is null. AppContext.isLoading works as this screen's
 * popup-open flag: minimize sets it, and FIRE or select then runs navigate, which computes the
 * next range and starts a new fetch. The back command, error responses and parse failures leave
 * through returnToPrevious.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tournaments extends Screen implements StreamLoader {
	/**
	 * Display lines built by load; an entry starting with "00" is drawn bold without the prefix.
	 */
	private Vector items = null;

	/**
	 * Set to items when render rebuilds the paginator, so both refer to the same vector.
	 */
	private Vector lines = null;

	/**
	 * Thread registered by handle; cancel, minimize, navigation and error paths stop it and clear
	 * it.
	 */
	private ServerRequestThread request = null;

	/**
	 * Null forces render to rebuild it from the current line count; load and navigate reset it.
	 */
	private Paginator scroll = null;

	public Screen returnScreen = null;

	/**
	 * Inclusive index range of the innings last requested, or -1 when no range is set.
	 */
	public int startIndex = -1;

	public int endIndex = -1;

	/**
	 * Total innings reported by the server, read as the second int of a successful response.
	 */
	private int inningsCount = 0;

	private String title = null;

	/**
	 * Range held before the last navigate; close restores both values.
	 */
	private int savedStart = -1;

	private int savedEnd = -1;

	public int matchId = -1;

	public String[] options = null;

	/**
	 * Index into options. When only "Previous" is offered, index 0 means Previous, and navigate
	 * detects that case by endIndex being the last innings.
	 */
	private int selectedOption = 0;

	/**
	 * Only the first successful load chooses the range; later loads keep the one navigate set.
	 */
	public boolean firstLoad = true;

	public boolean loading = false;

	public final void activate() {
		// Options follow the range position. Example: with 8 innings and range 3..7, only
		// "Previous" remains. When the whole range is shown, the popup is skipped and only back is
		// offered.
		this.options = new String[] { "Next", "Previous" };
		if ((this.startIndex == 0) && (this.endIndex != this.inningsCount - 1)) {
			this.options = new String[] { "Next" };
		}
		if ((this.startIndex != 0) && (this.endIndex == this.inningsCount - 1)) {
			this.options = new String[] { "Previous" };
		}
		if ((this.startIndex == 0) && (this.endIndex == this.inningsCount - 1)) {
			AppContext.getInstance().canvas.setSoftKeys(null,
					AppContext.getInstance().backCommand, true);
			return;
		}
		if (AppContext.getInstance().isLoading) {
			AppContext.getInstance().canvas.setSoftKeys(
					AppContext.getInstance().selectCommand,
					AppContext.getInstance().cancelCommand, true);
			return;
		}
		// While the network timer runs before any data has loaded, only cancel is offered.
		if ((AppContext.getInstance().getNetwork().running)
				&& (!AppContext.hasLoadedData)) {
			AppContext.getInstance().canvas.setSoftKeys(null,
					AppContext.getInstance().cancelCommand, true);
		} else {
			AppContext.getInstance().canvas.setSoftKeys(
					AppContext.getInstance().minimizeCommand,
					AppContext.getInstance().backCommand, true);
		}
	}

	public final void paint(final Graphics g) {
		// Draws the popup over the already rendered content only while it is open.
		if (AppContext.getInstance().isLoading) {
			AppContext.getInstance().drawMenuPopup(g, this.options,
					this.originX, this.selectedOption);
		}
	}

	public final void handleKey(final int key) {
		// UP and DOWN move through the popup when it is open and scroll the text otherwise.
		switch (AppContext.getInstance().canvas.getGameAction(key)) {
		case Canvas.DOWN:
			if ((AppContext.getInstance().isLoading)
					&& (this.selectedOption < this.options.length - 1)) {
				this.selectedOption += 1;
				super.display.refresh();
			} else if ((!AppContext.getInstance().isLoading)
					&& (this.scroll.end < this.scroll.count)) {
				this.scroll.scrollDown();
				this.needsRedraw = true;
				super.display.refresh();
			}
			break;
		case Canvas.FIRE:
			// FIRE only acts on the open popup; it does nothing while text is scrolling.
			if (AppContext.getInstance().isLoading) {
				navigate();
			}
			break;
		case Canvas.UP:
			if ((AppContext.getInstance().isLoading)
					&& (this.selectedOption > 0)) {
				this.selectedOption -= 1;
				super.display.refresh();
			} else if ((!AppContext.getInstance().isLoading)
					&& (this.scroll.offset > 0)) {
				this.scroll.scrollUp();
				this.needsRedraw = true;
				super.display.refresh();
			}
			break;
		}
	}

	public final void handleKeyReleased(final int key) {
		handleKey(key);
	}

	public final void handleCommand(final ScreenCommand cmd) {
		if (cmd == AppContext.getInstance().backCommand) {
			// Leaving clears the range and the context's tournaments reference, so a later visit
			// starts fresh.
			this.startIndex = -1;
			this.loading = false;
			this.endIndex = -1;
			AppContext.getInstance().cricketTournaments = null;
			returnToPrevious();
		} else if (cmd == AppContext.getInstance().selectCommand) {
			navigate();
		} else if (cmd == AppContext.getInstance().cancelCommand) {
			// Cancel closes the popup first; otherwise it stops the network timer, or closes an
			// open menu. In every case the current request is dropped.
			if (AppContext.getInstance().isLoading) {
				AppContext.getInstance().isLoading = false;
				this.needsRedraw = true;
			} else if (!AppContext.getInstance().canvas.menuOpen) {
				AppContext.getInstance().getNetwork().stopTimer();
			} else if (AppContext.getInstance().canvas.menuOpen) {
				AppContext.getInstance().canvas.menuOpen = false;
				this.needsRedraw = true;
			}
			if (this.request != null) {
				this.request.running = false;
				this.request = null;
			}
			super.display.refresh();
		} else if (cmd == AppContext.getInstance().minimizeCommand) {
			// Opens the popup at the first option and stops a running fetch.
			this.selectedOption = 0;
			AppContext.getInstance().isLoading = true;
			if (AppContext.getInstance().getNetwork().running) {
				AppContext.getInstance().getNetwork().stopTimer();
				this.request.running = false;
				this.request = null;
			}
			super.display.refresh();
		} else if (cmd == AppContext.getInstance().okCommand) {
			AppContext.getInstance().canvas.menuOpen = false;
			this.needsRedraw = true;
		}
	}

	public final Image render(final Graphics g) {
		// Painting happens only when needsRedraw is set; otherwise the back buffer from the last
		// paint is returned unchanged.
		if (this.needsRedraw) {
			this.needsRedraw = false;
			AppContext.getInstance().tickerAnimator.stop();
			g.setColor(16777215);
			g.fillRect(0, 0, getContentWidth(), getContentHeight());
			int titleHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
			Font plain = AppContext.getInstance().getPlainFont();
			Font bold = AppContext.getInstance().getBoldFont();
			if (this.scroll == null) {
				this.lines = this.items;
				// Rows per page is the space below the title divided by the row pitch of font
				// height plus one. Example: content 280, title 30, font 14 gives 250 / 15 = 16
				// rows.
				this.scroll = new Paginator(
						this.lines.size(),
						getContentHeight() - titleHeight,
						(getContentHeight() - titleHeight) / (plain.getHeight() + 1));
			}
			g.setColor(0);
			g.setFont(plain);
			BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
			g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, 1, 0);
			TextUtil.drawText(this.title, (getContentWidth() - BitmapFont.activeFont
					.stringWidth(this.title)) / 2,
					(titleHeight - BitmapFont.activeFont.lineHeight) / 2, g);
			// Text starts two pixels below the title image, and each row advances by the same
			// pitch the paginator used.
			int y = 2 + titleHeight + 2;
			int j = this.scroll.offset;
			while (j < this.scroll.end) {
				String line = (String) this.lines.elementAt(j);
				// lines prefixed with "00" are headings drawn in bold
				if (line.startsWith("00")) {
					line = line.substring(2, line.length());
					g.setColor(0);
					g.setFont(bold);
				} else {
					g.setColor(0);
					g.setFont(plain);
				}
				g.drawString(line, 5, y, 0);
				y += plain.getHeight() + 1;
				j += 1;
			}
			if (this.scroll.scrollable) {
				AppContext.getInstance().drawVerticalTiles(g,
						getContentWidth() - 4, titleHeight + 1,
						this.scroll.trackLength, this.scroll.step,
						this.scroll.thumbY);
			}
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	/**
	 * Reads the entry count first; a positive count is followed by the total innings, the title
	 * and the entries. Zero or less is followed by an alert code, a title and a message.
	 */
	public final void load(final InputStream input) {
		try {
			this.loading = true;
			this.scroll = null;
			this.items = new Vector();
			if (AppContext.getInstance().tickerAnimator != null)
				AppContext.getInstance().tickerAnimator.stop();
			final StreamCodec dataReader = new StreamCodec();
			int inningsCount = dataReader.readInt(input);
			if (inningsCount > 0) {
				this.inningsCount = dataReader.readInt(input);
				this.title = dataReader.readString(input);
				if (this.firstLoad) {
					this.firstLoad = false;
					// The first load shows the latest five innings. Example: 8 innings gives end 7
					// and start 3; 3 innings gives end 2 and start 0.
					this.endIndex = (this.inningsCount - 1);
					if (this.endIndex < 5) {
						this.startIndex = 0;
					} else {
						this.startIndex = (this.endIndex - 4);
					}
				}
				String heading = null;
				String detail = null;
				int i = 0;
				while (i < inningsCount) {
					heading = dataReader.readString(input);
					String text;
					// An "Innings No" entry carries a number and a detail line, and both become
					// bold lines; any other heading becomes a single bold line. The body text
					// follows in every case.
					if (heading.trim().equals("Innings No")) {
						text = dataReader.readString(input);
						text = "00" + heading + " " + text;
						this.items.addElement(text);
						detail = dataReader.readString(input);
						detail = "00" + detail;
						this.items.addElement(detail);
					} else {
						heading = "00" + heading;
						this.items.addElement(heading);
					}
					text = dataReader.readString(input);
					// Wraps to the content width minus 10, which matches the 5-pixel left margin
					// used when drawing.
					String[] wrapped = TextUtil.wrapText(text,
							AppContext.getInstance().getPlainFont(),
							getContentWidth() - 10);
					int k = 0;
					while (k < wrapped.length) {
						this.items.addElement(wrapped[k]);
						k++;
					}
					i++;
				}
				// The screen is shown only when a request thread was registered through handle.
				if (this.request != null) {
					this.needsRedraw = true;
					this.loading = false;
					AppContext.getInstance().canvas.show(AppContext
							.getInstance().getTournaments(), 0, AppContext
							.getInstance().getImageAssets().getCcHeader().getHeight());
				}
			} else {
				// The server reported a failure: its alert is shown, the request and range are
				// cleared, and the previous screen is restored.
				this.loading = false;
				int code = dataReader.readInt(input);
				String alertTitle = dataReader.readString(input);
				String message = dataReader.readString(input);
				AppContext.getInstance().getNetwork().stopTimer();
				AppContext.getInstance().getMessageBox().show(code, alertTitle, message, true);
				AppContext.hasLoadedData = false;
				if (this.request != null) {
					this.request.running = false;
					this.request = null;
				}
				this.startIndex = -1;
				this.endIndex = -1;
				returnToPrevious();
			}
		} catch (Exception e) {
			// Any parse or stream error gets the same fixed notice and the same cleanup as a
			// server failure.
			this.loading = false;
			e.printStackTrace();
			this.startIndex = -1;
			this.endIndex = -1;
			AppContext.getInstance().getMessageBox().show(5, "Info",
					"Match Highlights are not available. Please retry later.",
					true);
			returnToPrevious();
			if (this.request != null) {
				this.request.running = false;
				this.request = null;
			}
			AppContext.hasLoadedData = false;
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	public final void close() {
		// A request still loading is left running; the range goes back to the values saved before
		// the last navigate.
		if ((!this.loading) && (this.request != null)) {
			this.request.running = false;
			this.request = null;
		}
		this.startIndex = this.savedStart;
		this.endIndex = this.savedEnd;
		System.gc();
		Runtime.getRuntime().gc();
	}

	public final void handle(final ServerRequestThread handler) {
		this.request = handler;
	}

	/**
	 * Closes the popup, saves the current range for close, drops the current request, then
	 * computes the new range from selectedOption and starts fetchMatchHighlights.
	 */
	private void navigate() {
		AppContext.getInstance().isLoading = false;
		this.needsRedraw = true;
		super.display.refresh();
		this.scroll = null;
		this.savedEnd = this.endIndex;
		this.savedStart = this.startIndex;
		if (this.request != null) {
			AppContext.getInstance().lastUpdateTime = System
					.currentTimeMillis();
			this.request.running = false;
			this.request = null;
		}
		switch (this.selectedOption) {
		case 0:
			// At the last innings, option 0 is the lone "Previous" and steps back; otherwise it
			// steps forward. Example: 12 innings, range 2..6 becomes 7..11, since 6 + 5 = 11 fits.
			if (this.inningsCount - 1 == this.endIndex) {
				this.endIndex = (this.startIndex - 1);
				if (this.startIndex >= 5)
					this.startIndex -= 5;
				else {
					this.startIndex = 0;
				}
			} else {
				if (this.startIndex == 0) {
					this.startIndex += 5;
				}
				this.startIndex = (this.endIndex + 1);
				if (this.endIndex + 5 <= this.inningsCount - 1)
					this.endIndex += 5;
				else {
					this.endIndex = (this.inningsCount - 1);
				}
			}
			Scheduler.fetchMatchHighlights(this, this.matchId, this.startIndex,
					this.endIndex);
			break;
		case 1:
			// Moves the range back by up to five. Example: 3..7 becomes 0..2, because start 3 is
			// below 5 and is clamped to 0.
			this.endIndex = (this.startIndex - 1);
			if (this.startIndex >= 5)
				this.startIndex -= 5;
			else {
				this.startIndex = 0;
			}
			Scheduler.fetchMatchHighlights(this, this.matchId, this.startIndex,
					this.endIndex);
		}
	}

	private void returnToPrevious() {
		// isInstance is true when the new object is of returnScreen's class or a subclass, so the
		// order of these checks decides the branch when the classes are related. Each branch
		// clears the target's cached data and restarts its fetch before showing it. If no branch
		// matches, nothing is shown.
		if (this.returnScreen.getClass().isInstance(new PageState())) {
			AppContext.getInstance().tickerAnimator.stop();
			AppContext.getInstance().getPageState().needsRedraw = true;
			AppContext.getInstance().getPageState().pager = null;
			Scheduler.fetchLiveUpdate(AppContext.getInstance()
					.getPageState(), LiveMatchesScreen.matchId, 3000L);
			AppContext.getInstance().canvas.show(AppContext
					.getInstance().getPageState(), 0, AppContext
					.getInstance().getImageAssets().getCcHeader().getHeight());
		} else {
			if (this.returnScreen.getClass().isInstance(new MatchMenuScreen())) {
				AppContext.getInstance().getMatchMenuScreen().needsRedraw = true;
				AppContext.getInstance().getMatchMenuScreen().pager = null;
				Scheduler.fetchCommentary(AppContext.getInstance()
						.getMatchMenuScreen(), LiveMatchesScreen.matchId, 3000);
				AppContext.getInstance().canvas.show(AppContext
						.getInstance().getMatchMenuScreen(), 0, AppContext
						.getInstance().getImageAssets().getCcHeader().getHeight());
			} else {
				if (this.returnScreen.getClass().isInstance(
						new ScorecardScreen())) {
					AppContext.getInstance().getScorecardScreen().needsRedraw = true;
					AppContext.getInstance().getScorecardScreen().currentRow = 0;
					AppContext.getInstance().getScorecardScreen().rowScroller = null;
					AppContext.getInstance().canvas.show(AppContext
							.getInstance().getScorecardScreen(), 0, AppContext
							.getInstance().getImageAssets().getCcHeader().getHeight());
				} else if (this.returnScreen.getClass().isInstance(
						new LiveMatchesScreen())) {
					AppContext.getInstance().getTeamList().needsRedraw = true;
					AppContext.getInstance().canvas
							.show(AppContext.getInstance()
									.getLiveMatchesScreen(), 0, AppContext
									.getInstance().getImageAssets()
									.getCcHeader().getHeight());
				}
			}
		}
	}
}
