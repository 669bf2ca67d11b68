package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows either the about text or the help text, depending on the static helpMode flag.
 */
public final class HelpScreen extends Screen {
	/** Wrapped lines of the text shown. */
	private String[] lines = null;
	/** Is help text displayed. */
	public static boolean helpMode = false;
	/** Y position of last line drawn. */
	private int contentY = 0;
	/** Application information message. */
	public String aboutText = "ScoreTile\u00ae Version 1.2\nAll rights reserved.\n2\nwww.scoretile.example";
	/** Help information message. */
	private String helpText = "2\n2\n2\n2\n2\n1www.scoretile.example/help/";
	public Paginator scroller = null;

	public final void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().backCommand) {
			/* Close help screen and display main menu. */
			AppContext.getInstance().mainMenu.selectedIndex = 0;
			AppContext.getInstance().showSelectExitMenu();
			releaseResources();
		} else if (command == AppContext.getInstance().goToCommand) {
			/* Open help page. */
			try {
				/* Attempt to use WAP / Browser. */
				MainMidlet.performPlateformRequest("http://help.scoretile.example");
			} catch (Exception e) {
				/* Repaint screen. */
				AppContext.getInstance().midlet.repaintScreen();
			}
		} else {
			AppContext.getInstance().canvas.handleCommand(command);
		}
	}

	public final Image render(Graphics g) {
		/* Set up screen background. */
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, getContentWidth(), getContentHeight());
		if (helpMode) {
			/* Wrap help screen text. */
			lines = TextUtil.wrapText(helpText, AppContext.getInstance()
					.getTahomaNormalFont(), getContentWidth() - 10);
		} else {
			/* Wrap about screen text. */
			lines = TextUtil.wrapText(aboutText, AppContext.getInstance()
					.getTahomaNormalFont(), getContentWidth() - 10);
		}
		/* Determine total page count. */
		if (scroller == null) {
			// Created once from the first wrap; later text or size changes do not update the
			// page count.
			scroller = new Paginator(lines.length, getContentHeight(),
					getContentHeight() / 12);
		}
		/* Draw text and logo. */
		drawContent(g);
		return AppContext.getInstance().canvas.backBuffer;
	}

	/**
	 * Draw the text lines and the powered-by image.
	 * @param g Graphics object.
	 */
	private void drawContent(Graphics g) {
		// Text starts 5 pixels down and each line takes 12 pixels, matching the page size of
		// height / 12.
		contentY = 5;
		BitmapFont.activeFont =
				AppContext.getInstance().getTahomaNormalFont();
		BitmapFont.activeFont.rowOffset = 0;
		/* Draw about information. */
		drawLines(g);
		/* Draw powered-by image. */
		g.drawImage(AppContext.getInstance().getImageAssets().getPoweredBy(),
				(getContentWidth() - AppContext.getInstance().getImageAssets()
						.getPoweredBy().getWidth()) / 2 - 5, getContentHeight()
						- AppContext.getInstance().getImageAssets().getPoweredBy()
								.getHeight() - 3, 0);
	}

	/**
	 * Draw lines of about screen.
	 * @param g Graphics object.
	 */
	private void drawLines(Graphics g) {
		// The font is reset on every line because the "1" branch switches it to the body font.
		for (int i = scroller.offset; i < scroller.end; i++) {
			BitmapFont.activeFont =
					AppContext.getInstance().getTahomaNormalFont();
			BitmapFont.activeFont.rowOffset = 0;
			/* Lines starting with "1" use the body font, lines starting with "2" are skipped. */
			if (lines[i].startsWith("1")) {
				BitmapFont.activeFont =
						AppContext.getInstance().getTahomaBoldFont();
				BitmapFont.activeFont.rowOffset = 0;
				TextUtil.drawText(lines[i].substring(1, lines[i].length()), 5,
						contentY, g);
			} else if (!lines[i].startsWith("2")) {
				TextUtil.drawText(lines[i], 5, contentY, g);
			}
			contentY += 12;
		}
	}

	public final void handleKey(int keyCode) {
		if (!AppContext.getInstance().canvas.menuOpen) {
			switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.UP:
				/* Move cursor up. */
				if (scroller.offset > 0) {
					scroller.scrollUp();
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			case Canvas.DOWN:
				/* Move cursor down. */
				if (scroller.end < scroller.count) {
					scroller.scrollDown();
					needsRedraw = true;
					super.display.refresh();
				}
				break;
			default:
				break;
			}
		}
	}

	public final void handleKeyReleased(int keyCode) {
	}

	public final void activate() {
		if (helpMode) {
			/* Activate go to screen. */
			AppContext.getInstance().canvas.setSoftKeys(
					AppContext.getInstance().goToCommand,
					AppContext.getInstance().backCommand, true);
		} else {
			/* Activate screen and display back command. */
			AppContext.getInstance().canvas.setSoftKeys(null,
					AppContext.getInstance().backCommand, true);
		}
	}

	public final void paint(Graphics g) {
	}

	/**
	 * Reclaim memory.
	 */
	private void releaseResources() {
		// Texts are cleared, so this screen instance cannot redraw afterwards without new text.
		lines = null;
		aboutText = null;
		helpText = null;
		AppContext.getInstance().helpScreen = null;
		Runtime.getRuntime().gc();
		System.gc();
	}
}
