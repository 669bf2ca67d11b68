/*
 * Shows a paged list of accounts, each with a name, points and a checkbox, from which the user
 * picks one to restore. parseAccounts reads the list from a stream through a StreamCodec and then
 * shows this screen. Whenever needsRedraw is set, render draws the wrapped message, column
 * headers, the visible page of rows and a scroll bar. Key presses move the highlight or tick the
 * highlighted row, set needsRedraw and ask the display to refresh. The restore command fetches the
 * profile of the account highlighted at the last render, and close or a failed parse releases the
 * ServerRequestThread registered through handle.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemStore extends Screen implements StreamLoader
{

    /**
     * The message is wrapped to the content width minus the 5-pixel left margin and 8 more pixels,
     * so a 240-pixel content area wraps at 227.
     */
    public ItemStore()
    {
        selectedIndex = 0;
		currentEntry = null;
		selectedEntry = null;
		paginator = null;
		accounts = null;
		message = "Dear User, you are already registered with MatchZone. Please choose an account from the list below to restore it.";
		messageLines = null;
		callback = null;
		messageLines = TextUtil.wrapText(message, AppContext.getInstance().getTahomaNormalFont(), getContentWidth() - 5 - 8);
    }

    /**
     * Restore and back become the soft keys each time the screen is activated.
     */
    public final void activate()
    {
		AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().restoreCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paint(Graphics g)
    {
    }
	
    public final void handleKey(int keyCode)
    {
        // Keys are ignored while the menu is open, while the network is busy or while the last
        // change is still waiting to be drawn. UP and DOWN read paginator, which render creates.
        if(!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running && !needsRedraw)
        {
            int gameAction = AppContext.getInstance().canvas.getGameAction(keyCode);
            switch(gameAction)
            {
            case Canvas.UP:
                if(selectedIndex > 0)
                {
                    selectedIndex--;
                    // With offset 3, moving from row 3 to row 2 falls above the page and scrolls
                    // it up.
                    if(selectedIndex < paginator.offset)
                        paginator.scrollUp();
                    needsRedraw = true;
					super.display.refresh();
                }
                break;

            case Canvas.DOWN:
                if(selectedIndex < paginator.count - 1)
                {
                    selectedIndex++;
                    // The page scrolls down only when the list is scrollable and the highlight
                    // reaches index end. With end 8, moving from row 7 to row 8 scrolls.
                    if(selectedIndex >= paginator.end - 1 && paginator.scrollable && selectedIndex >= paginator.end)
                        paginator.scrollDown();
                    needsRedraw = true;
					super.display.refresh();
                }
                break;

            case Canvas.FIRE: // mark only the highlighted account as selected
                // Does nothing before parseAccounts has built the list.
                if(accounts != null)
                {
                    for(int i = 0; i < accounts.size(); i++)
                    {
                        AccountEntry item = (AccountEntry)accounts.elementAt(i);
                        if(i == selectedIndex)
                        {
                            if(!item.selected)
                            {
                                item.selected = true;
                                accounts.setElementAt(item, i);
                            }
                        } else
                        {
                            item.selected = false;
                            accounts.setElementAt(item, i);
                        }
                    }

                    needsRedraw = true;
					super.display.refresh();
                }
                break;
            }
        }
    }

    public final void handleKeyReleased(int keycode)
    {
    }

    public final void handleCommand(ScreenCommand command)
    {
        if(command == AppContext.getInstance().restoreCommand)
        {
			// selectedEntry is set by render to the highlighted row, so at least one render must
			// come before this command.
			Scheduler.fetchUserProfile(AppContext.getInstance().getRegistrationForm(), selectedEntry.accountId);
			return;
        }
        if(command == AppContext.getInstance().backCommand)
			AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }

    public final Image render(Graphics g)
    {
        // Drawing happens only after a key or a new list asked for it; otherwise nothing is drawn
        // and the back buffer is returned as is.
        if(needsRedraw)
        {
            int startY = 3;
            g.setColor(0xffffff);
            g.fillRect(0, 0, getContentWidth(), getContentHeight());
            // Measured in the bold font up front because both the Points column and the name clip
            // are laid out from this width.
            int pointsWidth = AppContext.getInstance().getTahomaBoldFont().stringWidth("Points");
            BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
            for(int i = 0; i < messageLines.length; i++)
            {
                TextUtil.drawText(messageLines[i], 5, startY, g);
                // Lines are spaced by the font's line height plus 1 pixel.
                startY += BitmapFont.activeFont.lineHeight + 1;
            }

            startY += 3;
            BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
            TextUtil.drawText("Account", 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth() + 2, startY, g);
            // The heading starts pointsWidth + 13 pixels from the right edge, so it ends 13 pixels
            // short of that edge.
            TextUtil.drawText("Points", getContentWidth() - pointsWidth - 8 - 5, startY, g);
            startY += BitmapFont.activeFont.lineHeight + 2;
            int listStartY = startY;
            // Built on the first render of each list. Each row takes the row image height plus a
            // 1-pixel gap, so 200 pixels left and 24-pixel rows give 200 / 25 = 8 rows per page.
            if(paginator == null)
                paginator = new Paginator(accounts.size(), getContentHeight() - startY, (getContentHeight() - startY) / (AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1));
			
            // Only rows from offset up to end, the current page, are drawn.
            for(int i = paginator.offset; i < paginator.end; i++)
            {
                currentEntry = (AccountEntry)accounts.elementAt(i);
                if(i == selectedIndex)
                {
                    // Recorded here for the restore command.
                    selectedEntry = currentEntry;
                    BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
                    g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, startY, 0);
                    // The clip starts halfway past the checkbox and stops pointsWidth + 8 pixels
                    // from the right edge, cutting long names off before the points column.
                    g.setClip(5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2 + 5, startY, getContentWidth() - (5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2 + 5) - pointsWidth - 8, AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight());
                    // Text is centred in the row: with a 24-pixel row and a 12-pixel line height,
                    // it starts 6 pixels below the row top.
                    TextUtil.drawText(currentEntry.accountName, 5 + 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), startY + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                    g.setClip(0, 0, getContentWidth(), getContentHeight());
                    TextUtil.drawText(Integer.toString(currentEntry.points), getContentWidth() - pointsWidth + 3, startY + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                } else
                {
                    BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
                    g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, startY, 0);
                    g.setClip(5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2 + 5, startY, getContentWidth() - (5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2 + 5) - pointsWidth - 8, AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight());
                    TextUtil.drawText(currentEntry.accountName, 5 + 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), startY + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                    g.setClip(0, 0, getContentWidth(), getContentHeight());
                    TextUtil.drawText(Integer.toString(currentEntry.points), getContentWidth() - pointsWidth + 3, startY + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                }
                // The checkbox image holds both states side by side; the clip shows one of them
                if(currentEntry.selected)
                {
                    // The clip is 12 pixels wide from x 5, enough to show one state of the
                    // checkbox image.
                    g.setClip(5, startY + 1, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), 5, startY + 3, 0);
					g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
                } else
                {
                    g.setClip(5, startY + 1, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
                    // The image is drawn 12 pixels further left, so the window from x 5 to 17
                    // shows image columns 12 to 23 instead of 0 to 11.
                    g.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), -7, startY + 3, 0);
                    g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
                }
				// Advances by the row height plus the 1-pixel gap that the paginator's page size
				// assumes.
				startY = startY + AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
            }

            // The scroll bar sits 4 pixels from the right edge, starts at the top of the list and
            // uses the paginator's track, step and thumb position.
            if(paginator.scrollable)
				AppContext.getInstance().drawVerticalTiles(g, getContentWidth() - 4, listStartY, paginator.trackLength, paginator.step, paginator.thumbY);
            needsRedraw = false;
        }
        // The back buffer is returned whether or not anything was drawn.
        return AppContext.getInstance().canvas.backBuffer;
    }

    public final void load(InputStream in)
    {
    }

    /**
     * Through the codec, the stream holds an int count and then, for each account, an int id, a
     * string name and an int points.
     */
    public final void parseAccounts(StreamCodec codec, InputStream in)
    {
        try
        {
			accounts = new Vector();
			// A new list is paged afresh, with its first account highlighted.
			paginator = null;
			selectedIndex = 0;
            int count = codec.readInt(in);
            for(int i = 0; i < count; i++)
            {
				currentEntry = new AccountEntry();
				currentEntry.accountId = codec.readInt(in);
                currentEntry.accountName = codec.readString(in);
				currentEntry.points = codec.readInt(in);
                // Pre-ticks the first account to match selectedIndex 0.
                if(i == 0)
				{
					currentEntry.selected = true;
				}
				accounts.addElement(currentEntry);
            }
			// The screen is shown only after the whole list has been read.
			AppContext.getInstance().canvas.show(AppContext.getInstance().getItemStore(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // A read failure keeps any accounts read so far, does not show the screen, and
            // releases the request thread the same way close does.
            if(callback != null)
            {
            	AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                callback.running = false;
                callback = null;
            }
        }
    }

    /**
     * Clears the request thread's running flag and stamps lastUpdateTime. A second call does
     * nothing because callback is then null.
     */
    public final void close()
    {
        if(callback != null)
        {
			AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
            callback.running = false;
            callback = null;
        }
    }

    /**
     * Stores the request thread so that close or a failed parse can clear its running flag.
     */
    public final void handle(ServerRequestThread callback)
    {
        this.callback = callback;
    }

    /**
     * Index into accounts of the highlighted row; render compares it with absolute row indexes.
     */
    private int selectedIndex;
    private Vector accounts;
	/**
	 * Scratch reference to the entry being parsed or drawn.
	 */
	private AccountEntry currentEntry;
	private AccountEntry selectedEntry;
    /**
     * Holds offset, end, count, scrollable and the scroll bar values, and stays null until render
     * builds it.
     */
    private Paginator paginator;
    public String message;
    public String messageLines[];
    public ServerRequestThread callback;
    /**
     * One parsed account; selected decides which checkbox state is drawn.
     */
    private static class AccountEntry
	{
        public int accountId;
        public String accountName;
        public int points;
        public boolean selected;

        public AccountEntry()
        {
            accountId = 0;
            accountName = null;
			points = 0;
            selected = false;
        }
    }
	
}
