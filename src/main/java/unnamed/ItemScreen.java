/*
 * Shows one group of record rows at a time: left and right keys step between groups, and up and
 * down move a highlighted row. setData supplies the ordered group keys and a table that maps each
 * key to a Vector of RecordItem rows. It must run before the first redraw; otherwise render's
 * lookups fail, the exception is swallowed and only the white background is drawn. render draws
 * the key as a header with page arrows and lays out the window a Paginator keeps. It also hands
 * the header text and the highlighted row's path and genre to the shared ticker animator.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemScreen extends Screen implements StreamLoader {
	/** Selected menu item. */
	private int cursor = 0;
	/** Current content y position. */
	private int rowY = 5;
	/** Row height. */
	private int rowHeight =
			AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1;
	/**
	 * Index into keys of the group shown. setData and the left and right keys always change it in
	 * step with page.
	 */
	private int pageIndex = 0;
	/** Content list. */
	public Vector rows = null;
	private String currentKey = null;
	public Vector keys = null;
	public Hashtable groups = null;
	/**
	 * Stays equal to pageIndex, because setData and both page keys set them together. render
	 * compares it with 0 and pageCount - 1 to decide which arrows to draw.
	 */
	public int page = 1;
	public int pageCount = 6;
	private RecordItem currentItem = null;
	/**
	 * Window over the current group's rows. It is set to null on a page change so that render
	 * rebuilds it for the new group's size.
	 */
	public Paginator scroller = null;

	public final void activate() {
		/* Activate screen and display back command. */
		AppContext.getInstance().canvas.setSoftKeys(null,
				AppContext.getInstance().backCommand, true);
	}

	public final void paint(Graphics g) {
	}

	public final void handleKey(int keyCode) {
		// Keys are ignored while a menu is open, a request is running or a redraw is pending, so
		// state never moves ahead of the last drawn frame.
		if (!AppContext.getInstance().canvas.menuOpen
				&& !AppContext.getInstance().getNetwork().running
				&& !needsRedraw) {
			switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.LEFT:
				/* Previous page. */
				if (pageIndex > 0) {
					// The cursor goes back to the first row because row indexes belong to the
					// group being left.
					cursor = 0;
					pageIndex--;
					page--;
					scroller = null;
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			case Canvas.RIGHT:
				/* Next page. */
				if (pageIndex < groups.size() - 1) {
					cursor = 0;
					page++;
					pageIndex++;
					needsRedraw = true;
					scroller = null;
					super.display.refresh();
				}
				break;
			case Canvas.UP:
				/* Move cursor up. */
				if (cursor > 0) {
					cursor--;
					// Stepping above the first visible row scrolls the window up.
					if (cursor < scroller.offset) {
						scroller.scrollUp();
					}
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			case Canvas.DOWN:
				/* Move cursor down. */
				if (cursor < scroller.count - 1) {
					cursor++;
					if (cursor >= scroller.end && scroller.scrollable) {
						if (cursor >= scroller.end - 1) {
							scroller.scrollDown();
						}
					}
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			}
		}
	}

	public final void handleKeyReleased(int keyCode) {
	}

	public final void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().backCommand) {
			// Dropping the AppContext reference lets a later visit build this screen again.
			AppContext.getInstance().cricketItemScreen = null;
			/* Display previous screen. */
			AppContext.getInstance().canvas.show(
					AppContext.getInstance().getMatchCalendarScreen(), 0,
					AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		} else if (command == AppContext.getInstance().okCommand) {
			// Closing the menu forces a full redraw, since the menu was drawn over this screen's
			// content.
			AppContext.getInstance().canvas.menuOpen = false;
			needsRedraw = true;
			super.display.refresh();
		}
	}

	public final Image render(Graphics g) {
		if (needsRedraw) {
			try {
				BitmapFont boldFont = AppContext.getInstance().getTahomaBoldFont();
				BitmapFont normalFont = AppContext.getInstance().getTahomaNormalFont();
				/* Fill background with white. */
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0, getContentWidth(), getContentHeight());
				// Layout restarts at the top on every redraw.
				rowY = 2;
				if (AppContext.getInstance().tickerAnimator != null) {
					AppContext.getInstance().tickerAnimator.stop();
				}
				/* Draw page header. */
				g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(),
						0, rowY, 0);

				currentKey = (String) keys.elementAt(pageIndex);
				rows = (Vector) groups.get(currentKey);
				if (scroller == null) {
					// Visible rows are the space below the header divided by the row height, minus
					// one. For example, a content height of 200, a header card of 20 and a
					// rowHeight of 15 give 177 / 15 - 1 = 10.
					scroller = new Paginator(rows.size(), getContentHeight()
							- AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - 3,
							(getContentHeight()
									- AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - 3)
									/ rowHeight - 1);
				}
				BitmapFont.activeFont = boldFont;
				// The left arrow is hidden only on page 0, and the right arrow only on the last
				// page.
				if (page != 0) {
					g.drawImage(AppContext.getInstance().getImageAssets()
							.getLeftArrow(), 5, rowY + 4, 0);
				}
				if (page != pageCount - 1) {
					g
							.drawImage(
									AppContext.getInstance().getImageAssets()
											.getRightArrow(),
									getContentWidth() - 5
											- AppContext.getInstance()
													.getImageAssets().getRightArrow().getWidth(),
									rowY + 4, 0);
				}
				AppContext.getInstance().tickerAnimator.stop();

				// Ticker y positions add the header image height at which the canvas shows this
				// screen; images drawn into g use content coordinates.
				MenuItem headerLabel =
						new MenuItem(
								currentKey,
								15,
								rowY
										+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
												.getHeight() - BitmapFont.activeFont.lineHeight)
										/ 2
										+ AppContext.getInstance().getImageAssets().getCcHeader()
												.getHeight(), getContentWidth() - 30,
								boldFont.lineHeight + 2, boldFont, 0, (byte) 0);
				AppContext.getInstance().tickerAnimator.addItem(headerLabel);
				rowY =
						rowY + AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight()
								+ 2;
				for (int i = scroller.offset; i < scroller.end; i++) {
					/* Get record item. */
					currentItem = (RecordItem) rows.elementAt(i);
					// The highlighted row uses the taller background and two ticker lines, so it
					// advances rowY by a different height than the other rows.
					if (i == cursor) {
						/* Draw selector bar. */
						g.drawImage(AppContext.getInstance().getImageAssets()
								.getLiveBigBg(), 0, rowY, 0);
						BitmapFont.activeFont = boldFont;
						BitmapFont.activeFont.rowOffset = 0;
						MenuItem pathItem =
								new MenuItem(
										currentItem.path,
										5,
										rowY
												+ 4
												+ AppContext.getInstance().getImageAssets()
														.getCcHeader().getHeight(),
										getContentWidth() - 15,
										BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0,
										(byte) 0);
						AppContext.getInstance().tickerAnimator.addItem(pathItem);

						MenuItem genreItem =
								new MenuItem(
										currentItem.genre,
										5,
										rowY
												+ boldFont.lineHeight
												+ 5
												+ AppContext.getInstance().getImageAssets()
														.getCcHeader().getHeight(), getContentWidth() - 15,
										normalFont.lineHeight + 2, normalFont, 0, (byte) 0);
						AppContext.getInstance().tickerAnimator.addItem(genreItem);
						AppContext.getInstance().tickerAnimator.start();
						rowY =
								rowY
										+ AppContext.getInstance().getImageAssets()
												.getLiveBigBg().getHeight() + 1;
					} else {
						/* Draw menu element. */
						BitmapFont.activeFont = normalFont;
						BitmapFont.activeFont.rowOffset = 0;
						g
								.drawImage(
										AppContext.getInstance().getImageAssets()
												.getLiveSmallBg(), 0, rowY - 1, 0);
						// The clip keeps the path text within the row's side margins. It is reset
						// afterwards so later drawing is not cut off.
						g.setClip(
								5,
								rowY + (rowHeight - 1 - normalFont.lineHeight)
										/ 2, getContentWidth() - 10,
								BitmapFont.activeFont.lineHeight + 2);
						TextUtil
								.drawText(
										currentItem.path,
										5,
										rowY
												+ (AppContext.getInstance().getImageAssets()
														.getLiveSmallBg().getHeight() - normalFont.lineHeight)
												/ 2, g);
						g.setClip(0, 0, getContentWidth(), getContentHeight());
						rowY = rowY + rowHeight;
					}
				}
				// The scroll track is drawn only when the rows overflow the window, along the
				// right edge below the header.
				if (scroller.scrollable) {
					AppContext.getInstance().drawVerticalTiles(
							g,
							getContentWidth() - 4,
							AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
									.getHeight() + 3, scroller.trackLength,
							scroller.step, scroller.thumbY);
				}
			} catch (Exception e) {
			}
			// This is cleared even after a swallowed exception, so a failed frame is not retried
			// until a key or command sets needsRedraw again.
			needsRedraw = false;
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	/**
	 * Stream input is ignored; rows come only through setData.
	 */
	public final void load(InputStream is) {
	}

	public final void close() {
	}

	public final void handle(ServerRequestThread handler) {
	}

	/**
	 * The keys argument is the list of group keys; its size becomes the page count and page is
	 * both index and display number.
	 */
	public final void setData(int page, Vector keys, Hashtable groups) {
		this.groups = groups;
		this.keys = keys;
		this.pageIndex = page;
		this.page = page;
		// This replaces the default of 6, so the right arrow disappears on the last key.
		this.pageCount = keys.size();
	}
}
