package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that fetches one image from the server and shows it centred.
 */
public final class GraphInfoScreen2 extends Screen implements StreamLoader {
	/** Is this screen reset. */
	private boolean isReset = true;
	/** Server data manager. */
	public ServerRequestThread handler = null;
	/** Server managed data. */
	private Image graphImage = null;

	public final void handleCommand(ScreenCommand command) {
		if (command == AppContext.getInstance().backCommand) {
			/* Close screen. */
			AppContext.getInstance().canvas.show(AppContext.getInstance().getGraphMenu(), 0, AppContext.getInstance().getImageAssets().getCcHeader()
					.getHeight());
			/* Reclaim memory. */
			releaseResources();
		} else if (command == AppContext.getInstance().okCommand) {
			AppContext.getInstance().canvas.menuOpen = false;
			super.display.refresh();
			// Page state is reset only when isReset is false; it starts true and is never changed
			// here.
			if (!isReset) {
				/* Reset page state. */
				AppContext.getInstance().getPageState().reset();
			}
			// An OK press also shows the screen that was queued while the dialog was up.
			if (AppContext.isRequestPending) {
				/* Display pending screen. */
				AppContext.isRequestPending = false;
				AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance()
						.getImageAssets().getCcHeader().getHeight());
			}
		} else {
			AppContext.getInstance().canvas.handleCommand(command);
		}
	}

	public final Image render(Graphics g) {
		int newImageY;
		// Drawing happens only after needsRedraw is set; graphImage must be loaded by then or
		// getHeight throws.
		if (needsRedraw) {
			/* Set up screen background. */
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, getContentWidth(), getContentHeight());
			/* Set up screen clip area. */
			g.setClip(0, 0, getContentWidth(), getContentHeight());
			/* Draw server managed data image. */
			newImageY = (getContentHeight() - this.graphImage.getHeight()) / 2;
			g.drawImage(this.graphImage, (getContentWidth() - this.graphImage
					.getWidth()) / 2, newImageY, 0);
			/* Set up screen clip area. */
			g.setClip(0, 0, getContentWidth(), getContentHeight());
			needsRedraw = false;
		}
		return AppContext.getInstance().canvas.backBuffer;
	}

	public final void handleKey(int keyCode) {
	}

	public final void handleKeyReleased(int keyCode) {
	}

	/**
	 * Called with the server response; a return code of 1 means success, anything else is an error
	 * block.
	 */
	public final void load(InputStream stream) {
		AppContext.getInstance().tickerAnimator.stop();
		AppContext.getInstance().getImageAssets().clearCache();
		try {
			StreamCodec codec = new StreamCodec();
			/* Read response return code. */
			int returnCode = codec.readInt(stream);
			/* Server did not return any errors. */
			if (returnCode == 1) {
				/* Read server managed data. */
				this.graphImage = codec.readImage(stream);
				/* Display server managed data. */
				if (handler != null && handler.running) {
					// The loaded image is shown only if the request thread is still marked
					// running, so a cancelled request leaves the screen unchanged.
					AppContext.getInstance().canvas.show(AppContext.getInstance().getGraphInfoScreen2(), 0, AppContext.getInstance().getImageAssets().getCcHeader()
							.getHeight());
				}
			} else {
				/* Read error message header and body. */
				int errorCode = codec.readInt(stream);
				String header = codec.readString(stream);
				String body = codec.readString(stream);
				// Code 22 carries one extra string, the screen to redirect to, which must be read
				// to keep the stream aligned.
				if (errorCode == 22) {
					/* Error is move to different screen message. */
					AppContext.getInstance().canvas.url = codec.readString(stream);
				}
				/* Reclaim memory. */
				System.gc();
				Runtime.getRuntime().gc();
				/* Display error message. */
				AppContext.getInstance().getMessageBox().show(errorCode, header, body, true);
			}
		} catch (Exception e) {
			// Stops the request thread so a failed response is not processed further.
			if (handler != null) {
				handler.running = false;
				handler = null;
			}
			/* Reclaim memory. */
			System.gc();
			Runtime.getRuntime().gc();
			/* Display error message. */
			AppContext.getInstance().getMessageBox().show(5, "Info",
					"Graph info is not available. Please retry later.", true);
			e.printStackTrace();
		}
	}

	public final void handle(ServerRequestThread handler) {
		this.handler = handler;
	}

	public final void activate() {
		/* Activate screen and display back command. */
		AppContext.getInstance().canvas.setSoftKeys(null,
				AppContext.getInstance().backCommand, true);
	}

	public final void paint(Graphics g) {
	}

	/**
	 * Marks the request thread stopped so a late response will not switch screens.
	 */
	public final void close() {
		if (handler != null) {
			handler.running = false;
			handler = null;
		}
		/* Reset refresh time. */
		AppContext.getInstance().lastUpdateTime = 0;
	}

	/**
	 * Reclaim memory.
	 */
	private void releaseResources() {
		handler = null;
		graphImage = null;
		AppContext.getInstance().graphInfoScreen2 = null;
		Runtime.getRuntime().gc();
		System.gc();
	}
}
