package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists categories from the server; the highlighted row's id and view mode are kept in static
 * fields for the next request.
 */
public final class CategoryScreen extends Screen implements StreamLoader {
	/** Category items list. */
	private CategoryList items = null;
	/** Server data manager. */
	private ServerRequestThread handler = null;
	/** Selected item index within category list. */
	private int itemIndex = 0;
	/** Currently selected category id. */
	public static int selectedId = -1;
	/** Currently selected category view mode. */
	public static int selectedViewMode = -1;
	/** Current category item. */
	private CategoryItem currentItem = null;
	public Paginator scroller = null;

	public final void activate() {
		if (AppContext.getInstance().getNetwork().running) {
			/* Activate screen and display cancel command. */
			AppContext.getInstance().canvas.setSoftKeys(null,
					AppContext.getInstance().cancelCommand, true);
		} else {
			/* Activate screen and display select and back commands. */
			AppContext.getInstance().canvas.setSoftKeys(
					AppContext.getInstance().selectCommand,
					AppContext.getInstance().backCommand, true);
		}
	}

	public final void paint(Graphics g) {
	}

	public final void handleKey(int keyCode) {
		// Keys are ignored during a dialog, a network request or a pending redraw, so selection
		// changes one step per frame.
		if (!AppContext.getInstance().canvas.menuOpen
				&& !AppContext.getInstance().getNetwork().running
				&& !needsRedraw) {
			switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.UP:
				/* Move cursor up. */
				if (itemIndex > 0) {
					itemIndex--;
					if (itemIndex < scroller.offset) {
						scroller.scrollUp();
					}
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			case Canvas.DOWN:
				/* Move cursor down. */
				if (itemIndex < items.size - 1) {
					itemIndex++;
					if (itemIndex >= scroller.end) {
						scroller.scrollDown();
					}
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			case Canvas.FIRE:
				/* Open selected category. */
				openSelection();
				break;
			default:
				break;
			}
		}
	}

	public final void handleKeyReleased(int keyCode) {
	}

	public final void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().backCommand) {
			/* Display main menu. */
			AppContext.getInstance().mainMenu.selectedIndex = 0;
			AppContext.getInstance().mainMenu.scroller = null;
			AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0,
					AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			resetState();
		} else if (command == AppContext.getInstance().cancelCommand) {
			close();
			AppContext.getInstance().getNetwork().stopTimer();
		} else if (command == AppContext.getInstance().selectCommand) {
			openSelection();
		} else {
			AppContext.getInstance().canvas.handleCommand(command);
		}
	}

	public final Image render(Graphics g) {
		int rowY;
		if (needsRedraw) {
			if (scroller == null) {
				// Rows per page is the content height divided by the bar height plus 2, so with
				// height 200 and bar 18 that is 10.
				scroller = new Paginator(items.size, getContentHeight(),
						getContentHeight() /
								(AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 2));
			}
			/* Set up screen background. */
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, getContentWidth(), getContentHeight());
			/* Construct content rows. */
			rowY = 2;
			for (int i = scroller.offset; i < scroller.end; i++) {
				currentItem = (CategoryItem) items.get(i);
				if (i == itemIndex) {
					BitmapFont.activeFont =
							AppContext.getInstance().getTahomaBoldFont();
					BitmapFont.activeFont.rowOffset = 0;
					g.drawImage(AppContext.getInstance().getImageAssets()
							.getFullscoreCardSelected(), 0, rowY, 0);
					// The selection is recorded while drawing, so openSelection uses the last
					// rendered highlight.
					selectedId = currentItem.id;
					selectedViewMode = currentItem.viewMode;
				} else {
					BitmapFont.activeFont =
							AppContext.getInstance().getTahomaNormalFont();
					BitmapFont.activeFont.rowOffset = 0;
					g.drawImage(AppContext.getInstance().getImageAssets()
							.getFullscoreCardNormal(), 0, rowY, 0);
				}
				TextUtil.drawText(currentItem.label, 10, rowY
						+ (AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
								.getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
				// Rows are spaced by bar height plus 1, slightly tighter than the plus 2 used for
				// the page size.
				rowY = rowY
						+ AppContext.getInstance().getImageAssets().getFullscoreCardSelected()
								.getHeight() + 1;
			}
			needsRedraw = false;
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	public final void close() {
		if (handler != null) {
			handler.running = false;
			handler = null;
		}
		/* Set menu to default state. */
		AppContext.getInstance().mainMenu.selectedIndex = 0;
		/* Reset refresh time. */
		AppContext.getInstance().lastUpdateTime = 0;
	}

	public final void load(InputStream is) {
		int errorCode;
		String header;
		String body;
		int returnCode;
		try {
			AppContext.getInstance().getImageAssets().clearCache();
			StreamCodec codec = new StreamCodec();
			/* Read response return code. */
			returnCode = codec.readInt(is);
			/* Server did not return any errors. */
			if (returnCode == 1) {
				/* Reset category list. */
				items = null;
				items = new CategoryList();
				/* Initialise category list. */
				items.clear();
				/* Read category count. */
				int count = codec.readInt(is);
				// Each category is read as id, label, view mode, in the server's stream order.
				for (int i = 0; i < count; i++) {
					/* Create new category item. */
					currentItem = new CategoryItem();
					/* Read id of category. */
					currentItem.id = codec.readInt(is);
					/* Read label of category. */
					currentItem.label = codec.readString(is);
					/* Read view mode of category. */
					currentItem.viewMode = codec.readInt(is);
					/* Add category item to content list. */
					items.add(currentItem);
				}
				itemIndex = 0;
				scroller = new Paginator(items.size, getContentHeight(),
						getContentHeight() /
								(AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 2));
				needsRedraw = true;
				System.gc();
				Runtime.getRuntime().gc();
				// The list is shown only if the request was not cancelled in the meantime.
				if (handler != null && handler.running) {
					/* Display categories. */
					AppContext.getInstance().canvas.show(this, 0,
							AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				}
			} else {
				/* Read error message header and body. */
				errorCode = codec.readInt(is);
				header = codec.readString(is);
				body = codec.readString(is);
				// Code 22 carries an extra redirect target string after the body.
				if (errorCode == 22) {
					/* Error is move to different screen message. */
					AppContext.getInstance().canvas.url = codec.readString(is);
				}
				AppContext.getInstance().getMessageBox().show(errorCode, header, body, true);
				if (handler != null) {
					handler.running = false;
					handler = null;
				}
				/* Display main menu. */
				AppContext.getInstance().canvas.show(
						AppContext.getInstance().mainMenu, 0,
						AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				/* Reclaim memory. */
				System.gc();
				Runtime.getRuntime().gc();
			}

		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().getMessageBox().show(5, "Info",
					"Categories are not available.", true);
			/* Display main menu. */
			AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0,
					AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			if (handler != null) {
				handler.running = false;
				handler = null;
			}
			/* Reclaim memory. */
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	public final void handle(ServerRequestThread handler) {
		this.handler = handler;
	}

	/**
	 * Reclaim memory, reset state of screen.
	 */
	private void resetState() {
		items = null;
		handler = null;
		currentItem = null;
		/* Reset pager. */
		scroller = null;
		/* Drop this screen from AppContext. */
		AppContext.getInstance().cricketCategoryScreen = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	public static String getPlatform() {
		// With a value like "Vendor/1.0" only the part before the first slash is kept; a slash at
		// index 0 is kept as is.
		String platform = System.getProperty("microedition.platform");
		// Only use first portion of OS platform string
		int p;
		if ((p = platform.indexOf("/")) > 0) {
			platform = platform.substring(0, p);
		}
		return platform;
	}

	/**
	 * Uses the static selection set during the last render, not itemIndex.
	 */
	private static void openSelection() {
		AppContext.getInstance().getNotifier().viewMode = selectedViewMode;
		/* Request the selected category. */
		Scheduler.fetchDownloadCategoryList(AppContext.getInstance()
				.getNotifier(), selectedId,
				AppContext.getInstance().getNotifier().currentPage,
				AppContext.getInstance().getNotifier().computeItemsPerPage(
						selectedViewMode));
	}
}
