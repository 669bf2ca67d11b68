/*
 * Reads a match list from a server stream and shows it either as one row per match in stream order
 * (mode 0) or as one row per distinct series value (mode 1). load builds three structures from the
 * same RecordItem objects: items, itemsByGroup keyed by series with labels holding those keys in
 * first-seen order, and favoriteItems, chosen from stored team preferences. render draws whichever
 * list the mode selects through a Paginator that is created lazily; setting scroller to null makes
 * the next draw rebuild it, and handleKey moves the selection within it. The selected row's text
 * goes to the shared tickerAnimator instead of being drawn. After a load, a background thread may
 * save the favourites and open the info screen, with the loading flag blocking commands until it
 * ends.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Match calendar. In mode 0 it lists individual matches (date-wise); in mode 1 it lists groups
 * keyed by each item's series field (series-wise). It also works out which matches count as
 * favourites and can schedule them.
 */
public final class MatchCalendarScreen extends Screen implements StreamLoader
{
	/**
	 * Index into items in mode 0 or into labels in mode 1; reset to 0 on every mode switch and
	 * successful load.
	 */
	private int selectedIndex=0;
	private int startY=5;

	/**
	 * Height of an unselected row: the small background image plus a 1-pixel gap. It is computed
	 * at construction, so the image assets must already be loaded when this screen is created.
	 */
	private int rowHeight= AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight()+1;

	/**
	 * Stays null until a load reads a positive count.
	 */
	private Vector items=null;
	/**
	 * Matches marked as favourites by the team rules in load; saveItems writes exactly these.
	 */
	private Vector favoriteItems=null;
	private RecordItem currentItem=null;

	/**
	 * A null value means the next draw builds a new paginator from the current list's size.
	 */
	public Paginator scroller=null;


	/**
	 * Request thread set by handle; close and the load error paths stop it and clear it.
	 */
	public ServerRequestThread callback=null;

	/**
	 * Record store holding one "index_timestamp_" record per saved favourite.
	 */
	private String storeKey="FavoriteMatches";

	/**
	 * Limits clearSelectedFlags to a single pass per instance.
	 */
	private boolean cleared=false;
	/**
	 * Size of favoriteItems after its last addition; the scheduling thread runs only when this is
	 * above zero.
	 */
	private int matchCount=0;

	/**
	 * 0 lists matches, 1 lists series; the constructor picks the value from settings.
	 */
	public int mode=1;


	/**
	 * Maps each series string to a Vector of its RecordItems in stream order.
	 */
	public Hashtable itemsByGroup=null;

	private String currentLabel=null;

	private Vector labels=null;

	/**
	 * Number of distinct series seen in the last load.
	 */
	private int groupCount=0;

	private int maxVisible=15;

	/**
	 * Team names from the "FavTeams" store; stays null when that store is empty.
	 */
	private Vector favTeams=null;

	/**
	 * Filled on the first call to isKnownTeam.
	 */
	private String[] knownTeams=null;
	private int scrollCount=0;
	private boolean suppressRefresh=false;
	/**
	 * True while the scheduling thread runs; handleCommand ignores every command meanwhile.
	 */
	private boolean loading=false;

	public MatchCalendarScreen()
	{
		// Settings entry 25 equal to "0" gives the series list (mode 1), and any other non-empty
		// value gives the match list (mode 0). A null or empty entry also gives the series list.
		String val=AppContext.getInstance().settings.getEntry(25);
		if(val!=null && !val.equals(""))
		{
			if(val.equals("0"))
				mode=1;
			else
				mode=0;
		}
		else
			mode=1;
	}

	public final void handleCommand(ScreenCommand cmd)
	{
		// Commands arriving while the scheduling thread runs are dropped, not queued.
		if(loading)
			return;

		if(cmd==AppContext.getInstance().backCommand)
		{
			// Back stops the ticker, unmarks the items and drops the app's reference to this
			// screen. It then resets the main menu's selection and paginator before showing it.
			AppContext.getInstance().tickerAnimator.stop();
			clearSelectedFlags();
			clearPendingScreen();

			AppContext.getInstance().mainMenu.selectedIndex=0;
			AppContext.getInstance().mainMenu.scroller=null;

			(AppContext.getInstance().canvas).show(AppContext.getInstance().mainMenu,0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		}
		else if(cmd==AppContext.getInstance().cancelCommand)
		{
			// Cancel first clears a pending loading state. Otherwise it closes the request when no
			// menu is open, or only closes the menu when one is.
			if(AppContext.getInstance().isLoading)
			{
				AppContext.getInstance().isLoading=false;
				needsRedraw=true;
			}
			else if(!AppContext.getInstance().canvas.menuOpen)
			{
				close();
				AppContext.getInstance().getNetwork().stopTimer();
			}
			else if(AppContext.getInstance().canvas.menuOpen)
			{
				AppContext.getInstance().canvas.menuOpen=false;
				needsRedraw=true;
				return;
			}
		}
		else if(cmd==AppContext.getInstance().okCommand)
		{
			AppContext.getInstance().canvas.menuOpen=false;
			needsRedraw=true;
			display.refresh();

			// A pending request redirects to the registration form and skips the suppressRefresh
			// handling below.
			if(AppContext.isRequestPending)
			{
				AppContext.isRequestPending=false;
				AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				return;
			}

			if(suppressRefresh)
			{
				suppressRefresh=false;
				return;
			}
		}
		else if(cmd==AppContext.getInstance().updateCommand)
		{
			AppContext.getInstance().canvas.menuOpen=false;
			AppContext.getInstance().sendPlatformRequest();
		}
		else if(cmd==AppContext.getInstance().seriesWiseCommand)
		{
			// Switching to series mode resets the selection and paginator, because the old index
			// refers to the other list.
			mode=1;
			selectedIndex=0;
			scroller=null;
			needsRedraw=true;
			display.refresh();
		}
		else if(cmd==AppContext.getInstance().dateWiseCommand)
		{
			mode=0;
			selectedIndex=0;
			scroller=null;
			needsRedraw=true;
			display.refresh();
		}
		else
		{
			// Commands not handled here go to the canvas.
			AppContext.getInstance().canvas.handleCommand(cmd);
		}
	}

	public final void handleKey(int keyCode)
	{
		// Keys are ignored while a menu is open, while the network runs, or while a redraw is
		// pending. A key pressed before render clears needsRedraw is therefore lost.
		if(AppContext.getInstance().canvas.menuOpen||AppContext.getInstance().getNetwork().running||needsRedraw)
			return;

		int gameAction=AppContext.getInstance().canvas.getGameAction(keyCode);

		switch(gameAction)
		{
			case Canvas.UP:
				if(selectedIndex > 0)
				{
					selectedIndex--;

					// Scrolls one row when the selection moves above the first visible row.
					if(selectedIndex < scroller.offset)
						scroller.scrollUp();
					needsRedraw=true;
					display.refresh();
				}
				break;

			case Canvas.DOWN:
				// scroller.count is the size of the list shown, so the selection stops at the last
				// row.
				if(selectedIndex < scroller.count-1)
				{
					selectedIndex++;

					// This is checked only once the selection reaches or passes the page end, so
					// the inner condition always holds.
					if(selectedIndex >= scroller.end && scroller.scrollable)
					{
						if(selectedIndex >= scroller.end-1)
							scroller.scrollDown();
					}
					needsRedraw=true;
					display.refresh();
				}
				break;

			case Canvas.FIRE:
				// FIRE acts only in series mode. It passes the selected label index, labels and
				// the groups map to the item screen and shows it; in match mode it does nothing.
				if(mode==1)
				{
					AppContext.getInstance().getItemScreen().setData(selectedIndex,labels,itemsByGroup);
					AppContext.getInstance().canvas.show(AppContext.getInstance().getItemScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
				}
				break;
		}
	}

	/**
	 * method to paint match list
	 */
	public final Image render(Graphics g)
	{
		// Without a pending redraw the back buffer is returned unchanged. An exception while
		// drawing is swallowed, and needsRedraw is still cleared, so the same frame is not
		// retried.
		if(needsRedraw)
		{
			try
			{
				g.setColor(0x00FFFFFF);
				g.fillRect(0,0,getContentWidth(),getContentHeight());

				startY=0;

				if(mode==0)
				{
					drawItemList(g,startY);
				}
				else
				{
					drawLabelList(g,startY);
				}
			}
			catch(Exception e)
			{
			}

			needsRedraw=false;
		}

		return AppContext.getInstance().canvas.backBuffer;
	}

	/**
	 * method to draw match list
	 */
	private void drawItemList(Graphics g,int y)
	{
		try
		{
			int lineCount=0;

			if(scroller==null)
			{
				// The paginator counts the items, so neither drawing nor the DOWN key goes past
				// the last one.
				if(items.size()>maxVisible)
					scrollCount=items.size();
				else
					scrollCount=items.size();
				// Rows per page are the content height divided by rowHeight, minus one. For
				// example, a height of 200 and a rowHeight of 20 give 9 rows.
				scroller=new Paginator(scrollCount,getContentHeight(),(getContentHeight()/rowHeight)-1);
			}

			// Only rows from offset up to end-1 are drawn. y grows by the height of each row, and
			// the selected row is taller than the others.
			for(int i=scroller.offset;i<scroller.end;i++)
			{
				currentItem=(RecordItem)items.elementAt(i);

				BitmapFont.activeFont=AppContext.getInstance().getTahomaNormalFont();
				BitmapFont.activeFont.rowOffset=0;

				if(i==selectedIndex)
				{
					g.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(),0,y,0);

					BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldFont();
					BitmapFont.activeFont.rowOffset=0;

					// The selected row's text is added to tickerAnimator in place of being drawn
					// directly. The queue is cleared first so that only the current selection is
					// shown.
					AppContext.getInstance().tickerAnimator.stop();

					// Ticker y values add the header image height, unlike the direct drawing calls
					// on g here. The title starts 4 pixels below the row top.
					MenuItem titleItem=new MenuItem(currentItem.path,5,y+4+AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),getContentWidth()-10,BitmapFont.activeFont.lineHeight+2,BitmapFont.activeFont,0,(byte)0);
					AppContext.getInstance().tickerAnimator.addItem(titleItem);

					// The second ticker line shows series and genre one bold line height below the
					// title.
					MenuItem detailItem=new MenuItem(currentItem.series+" - "+currentItem.genre,5,y+AppContext.getInstance().getTahomaBoldFont().lineHeight+5+AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),getContentWidth()-10,AppContext.getInstance().getTahomaNormalFont().lineHeight+2,AppContext.getInstance().getTahomaNormalFont(),0,(byte)0);
					AppContext.getInstance().tickerAnimator.addItem(detailItem);

					AppContext.getInstance().tickerAnimator.start();

					y+=AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight()+1;
				}
				else
				{
					g.drawImage(AppContext.getInstance().getImageAssets().getLiveSmallBg(),0,y-1,0);

					// The clip keeps the text inside a 5-pixel margin on each side. The full
					// content clip is restored right after drawing.
					g.setClip(5,y+((rowHeight-1)-AppContext.getInstance().getTahomaNormalFont().lineHeight)/2,getContentWidth()-10,BitmapFont.activeFont.lineHeight+2);
					// Centres the text vertically in the small background: with a background of 19
					// and a line height of 11, the text starts 4 pixels below y.
					TextUtil.drawText(currentItem.path,5,y+(AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight()-AppContext.getInstance().getTahomaNormalFont().lineHeight)/2,g);
					g.setClip(0,0,getContentWidth(),getContentHeight());

					y+=rowHeight;

				}
			}

			//draw  scroller if scrollable
			if(scroller.scrollable)
			{
				// Draws the scroll bar 4 pixels from the right edge from the paginator's track
				// length, step and thumb position.
				AppContext.getInstance().drawVerticalTiles(g,getContentWidth()-4,0,scroller.trackLength,scroller.step,scroller.thumbY);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * method to draw series list
	 */
	private void drawLabelList(Graphics g,int y)
	{
		// Height of the selected-row background, used to centre its label and to step y past it.
		int h=AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();

		// Stops any ticker text left from an earlier frame or mode before new rows are drawn.
		if(AppContext.getInstance().tickerAnimator!=null)
			AppContext.getInstance().tickerAnimator.stop();

		if(scroller==null)
		{
			// Unlike the match list, this page size has no row subtracted.
			scroller=new Paginator(labels.size(),getContentHeight(),getContentHeight()/rowHeight);
		}

		BitmapFont.activeFont=BitmapFont.getTahomaBoldFont();
		BitmapFont header=AppContext.getInstance().getTahomaNormalFont();

		for(int i=scroller.offset;i<scroller.end;i++)
		{
			currentLabel=(String)labels.elementAt(i);

			if(i==selectedIndex)
			{
				g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(),0,y,0);

				BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldFont();
				BitmapFont.activeFont.rowOffset=0;

				AppContext.getInstance().tickerAnimator.stop();
				// The label is centred in the selected background at y+(h-lineHeight)/2 and
				// shifted by the header height for the ticker. Its width leaves 6 pixels on the
				// right and 5 on the left.
				MenuItem labelItem=new MenuItem(currentLabel,5,y+(h-BitmapFont.activeFont.lineHeight)/2+AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),getContentWidth()-6-5,BitmapFont.activeFont.lineHeight+2,BitmapFont.activeFont,0,(byte)0);
				AppContext.getInstance().tickerAnimator.addItem(labelItem);
				AppContext.getInstance().tickerAnimator.start();

				y+=(h+1);
			}
			else
			{
				BitmapFont.activeFont=header;
				g.drawImage(AppContext.getInstance().getImageAssets().getLiveSmallBg(),0,y-1,0);
				g.setClip(5,y+((rowHeight-1)-header.lineHeight)/2,getContentWidth()-5,BitmapFont.activeFont.lineHeight+2);
				TextUtil.drawText(currentLabel,5,y+(AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight()-header.lineHeight)/2,g);
				g.setClip(0,0,getContentWidth(),getContentHeight());
				y+=rowHeight;
			}
		}

		//draw  scroller if scrollable
		if(scroller.scrollable)
		{
			AppContext.getInstance().drawVerticalTiles(g,getContentWidth()-4,0,scroller.trackLength,scroller.step,scroller.thumbY);
		}
	}

	/**
	 * method to store and parse match list from the server
	 */
	public final void load(InputStream in)
	{
		// Every load rebuilds favourites, groups and their labels from scratch.
		favoriteItems=new Vector();
		groupCount=0;
		itemsByGroup=new Hashtable();
		labels=new Vector();

		// Team preferences must be in favTeams before the loop below matches them.
		loadFavTeams();

		long curTimeLong=0;

		AppContext.getInstance().tickerAnimator.stop();
		AppContext.getInstance().getImageAssets().clearCache();

		try
		{
			StreamCodec codec=new StreamCodec();
			// A positive count means that many records follow, each with an int index and then
			// strings for timestamp, title, team1, team2, venue, genre and series. Zero or less
			// means an error block follows.
			int count=codec.readInt(in);
			Date currentTime=new Date();
			curTimeLong=currentTime.getTime();

			if(count>0)
			{
				// The stored favourite ids are listed once and compared against every parsed item.
				int[] rmsIds=AppContext.getInstance().getRecordStoreHelper().listRecordIds(storeKey);
				items=new Vector();
				items.removeAllElements();

				for(int i=0;i<count;i++)
				{
					currentItem=new RecordItem();

					currentItem.index=codec.readInt(in);
					// A timestamp that is not a number throws and falls to the outer catch, which
					// ends the whole load with the info message.
					currentItem.timestamp=Long.parseLong(codec.readString(in));
					currentItem.title=codec.readString(in);
					currentItem.team1=codec.readString(in);//team1name
					currentItem.team2=codec.readString(in);//team2name
					currentItem.venue=codec.readString(in);
					// For title "1st", teams "A" and "B" and venue "V", the row text is "[1st] - A
					// v B (V)".
					currentItem.path="["+currentItem.title+"] - "+currentItem.team1+" v "+currentItem.team2+" ("+currentItem.venue+")";
					currentItem.genre=codec.readString(in);
					currentItem.series=codec.readString(in);

					// With default preferences that are not yet saved, every match becomes a
					// favourite.
					if(AppContext.getInstance().useDefaultPreferences&&!AppContext.getInstance().preferencesSaved)
					{
						currentItem.selected=true;
						favoriteItems.addElement(currentItem);
						matchCount=favoriteItems.size();
					}
					else
					{
						if(favTeams!=null)
						{
							int size=favTeams.size();

							for(int j=0;j<size;j++)
							{
								String teamName=(String)favTeams.elementAt(j);

								// A favourite entry containing "Others" selects any match in which
								// at least one side is not in the known team list.
								if(teamName.indexOf("Others")!= -1)
								{
									if(!isKnownTeam(currentItem.team1)||!isKnownTeam(currentItem.team2))
									{
										currentItem.selected=true;
										favoriteItems.addElement(currentItem);
										matchCount=favoriteItems.size();
										break;
									}
								}
								else
								{
									// Only an exact name match on either side counts. break stops
									// the search, so each item is added at most once; a
									// non-matching entry sets selected to false, but a later match
									// sets it back.
									if(teamName.equals(currentItem.team1)||teamName.equals(currentItem.team2))
									{
										currentItem.selected=true;
										favoriteItems.addElement(currentItem);
										matchCount=favoriteItems.size();
										break;
									}
									else
									{
										currentItem.selected=false;
									}
								}
							}
						}
						else
						{
							currentItem.selected=false;
						}
					}

					try
					{
						// A stored record whose first "_" field equals the item's index marks it
						// selected, without adding it to favoriteItems. For example, "42_5000_"
						// marks index 42.
						if(rmsIds!=null)
						{
							for(int it=0;it<rmsIds.length;it++)
							{
								byte[] data=AppContext.getInstance().getRecordStoreHelper().getRecord(storeKey,rmsIds[it]);
								String record=new String(data);

								CategoryList fields=TextUtil.splitToList(record,"_",false);
								int idAtIndex=Integer.parseInt(fields.get(0).toString());

								if(currentItem.index==idAtIndex)
								{
									currentItem.selected=true;
								}
							}
						}
					}
					catch(Exception e)
					{
						// A bad record stops the check of the remaining records for this item
						// only; parsing goes on.
						e.printStackTrace();
					}

					// store match item here
					currentItem.timestamp+=curTimeLong;
					items.addElement(currentItem);

					//store match group here
					Vector group=null;

					// Groups keep the order in which each series value first appears in the stream,
					// and labels hold the same keys in that order.
					if(itemsByGroup.containsKey(currentItem.series))
					{
						group=(Vector)itemsByGroup.get(currentItem.series);
						group.addElement(currentItem);
						itemsByGroup.put(currentItem.series,group);
					}
					else
					{
						group=new Vector();
						group.addElement(currentItem);

						if(labels==null)
						{
							labels=new Vector();
							labels.removeAllElements();
						}

						labels.addElement(currentItem.series);
						groupCount++;
						itemsByGroup.put(currentItem.series,group);
					}
				}

				// Resets the selection and paginator so the next draw fits the new lists.
				selectedIndex=0;
				scroller=null;
				needsRedraw=true;

				System.gc();
				Runtime.getRuntime().gc();

				if(callback!=null)
				{
					// Shows this screen only if the request thread was not stopped while waiting.
					if(callback.running)
					{
						AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchCalendarScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
					}
				}

				// Scheduling runs only when reloadSchedule is also set and there is at least one
				// favourite. preferencesSaved is cleared either way, so a later load does not
				// schedule again unless it is set anew.
				if(AppContext.getInstance().preferencesSaved|| AppContext.getInstance().useDefaultPreferences)
				{
					AppContext.getInstance().preferencesSaved=false;

					if(AppContext.getInstance().reloadSchedule)
					{
						AppContext.getInstance().reloadSchedule=false;

						if(favoriteItems.size()>0)
							startScheduling();
					}
				}
			}
			else
			{
				// The error block is an int code, a title and a message. Code 22 adds a URL that
				// is read before the box is shown, and code 12 adds one read after it.
				int errorCode=codec.readInt(in);
				String errorTitle=codec.readString(in);
				String errorMessage=codec.readString(in);

				if(errorCode==22)
					AppContext.getInstance().canvas.url=codec.readString(in);

				AppContext.getInstance().getMessageBox().show(errorCode,errorTitle,errorMessage,true);

				if(errorCode==12)
					AppContext.platformRequestUrl=codec.readString(in);

				if(callback!=null)
				{
					callback.running=false;
					callback=null;
				}

				AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu,0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

				System.gc();
				Runtime.getRuntime().gc();
			}

			// The hint update runs after both the success and the error branch.
			if(AppContext.getInstance().hintShown)
			{
				AppContext.getInstance().hintShown=false;
				AppContext.getInstance().getHints().startUpdate();
				needsRedraw=true;
				AppContext.getInstance().canvas.refresh();
			}
		}
		catch(Exception e)
		{
			// Any exception during parsing shows an info box, returns to the main menu and stops
			// the request thread.
			AppContext.getInstance().getMessageBox().show(5,"Info","Calendar info is not available. Please retry later.",true);

			AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu,0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

			if(callback!=null)
			{
				callback.running=false;
				callback=null;
			}

			System.gc();
			Runtime.getRuntime().gc();
			e.printStackTrace();
		}
	}

	public final void handleKeyReleased(int key)
	{
	}

	/**
	 * Unmarks every item once per instance; items must already have been loaded.
	 */
	private void clearSelectedFlags()
	{
		if(!cleared)
		{
			int size=items.size();

			for(int i=0;i<size;i++)
			{
				currentItem=(RecordItem)items.elementAt(i);
				if(currentItem.selected)
				{
					currentItem.selected=false;
				}
			}

			cleared=true;
		}
	}

	public final void handle(ServerRequestThread callback)
	{
		this.callback=callback;
	}

	/**
	 * Drops the app's reference to this screen; the scheduling thread checks that reference and
	 * does nothing when it is null.
	 */
	private static void clearPendingScreen()
	{
		AppContext.getInstance().matchCalendarScreen=null;
	}

	/**
	 * method to show assigned softkeys
	 */
	public final void activate()
	{
		// Match mode offers a switch to series. Series mode offers a switch to dates, or only
		// Cancel while the network runs before any data is loaded.
		if(mode==0)
		{
			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().seriesWiseCommand,AppContext.getInstance().backCommand,true);
		}
		else
		{
			if((AppContext.getInstance().getNetwork().running)&&!AppContext.hasLoadedData)
			{
				AppContext.getInstance().canvas.setSoftKeys(null,AppContext.getInstance().cancelCommand,true);
			}
			else
			{
				AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().dateWiseCommand,AppContext.getInstance().backCommand,true);
			}
		}
	}

	public final void paint(Graphics g)
	{
	}

	/**
	 * Adds one record per favourite as "index_timestamp_", where the timestamp is the absolute
	 * time set in load. load reads the first field back.
	 */
	public final void saveItems()
	{
		if(favoriteItems!=null)
		{
			int size=favoriteItems.size();

			for(int i=0;i<size;i++)
			{
				currentItem=(RecordItem)favoriteItems.elementAt(i);

				String recId=currentItem.index+"_"+Long.toString(currentItem.timestamp)+"_";
				AppContext.getInstance().getRecordStoreHelper().addRecord(recId.getBytes(),storeKey);
			}
		}
	}

	/**
	 * Always returns true.
	 */
	public static boolean isFeatureEnabled()
	{
		return true;
	}

	private void startScheduling()
	{
		// The anonymous thread reaches loading and matchCount through the static accessors.
		// loading stays true from start to end of run.
		Thread schedulingThread=new Thread()
		{
			public void run()
			{
				setLoading(MatchCalendarScreen.this,true);

				if(AppContext.getInstance().matchCalendarScreen!=null&&isFeatureEnabled()&&getMatchCount(MatchCalendarScreen.this)>0)
				{
					try
					{
						saveItems();

						// The info screen opens only when AppContext reports the feature enabled;
						// saving has already happened either way.
						boolean isSchedulingPossible=AppContext.getInstance().isEnabled();

						if(isSchedulingPossible)
						{
							if(AppContext.getInstance().tickerAnimator!=null)
								AppContext.getInstance().tickerAnimator.stop();

							AppContext.getInstance().getInfoScreen().openScreen(AppContext.getInstance().getMatchCalendarScreen());
							AppContext.getInstance().canvas.show(AppContext.getInstance().getInfoScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
						}
					}
					catch(Exception e)
					{
						AppContext.getInstance().getMessageBox().show(6,"Info","Scheduling of your favourite matches was cancelled. Please try later!",true);
						e.printStackTrace();
					}
				}

				setLoading(MatchCalendarScreen.this,false);
			}
		};

		schedulingThread.start();
	}

	/**
	 * Stops the request thread and resets lastUpdateTime to 0.
	 */
	public final void close()
	{
		if(callback!=null)
		{
			callback.running=false;
			callback=null;
		}

		AppContext.getInstance().lastUpdateTime=0;
	}

	/**
	 * Only the first record is read and split on "^": "India^Others" gives two entries. An empty
	 * store leaves favTeams unchanged.
	 */
	private void loadFavTeams()
	{
		RecordStoreHelper store=new RecordStoreHelper();
		boolean isEmpty=store.isEmpty("FavTeams");

		if(isEmpty)
			return;

		int[] rmsIds=store.listRecordIds("FavTeams");
		byte[] data=store.getRecord("FavTeams",rmsIds[0]);
		String record=new String(data);
		CategoryList names=TextUtil.splitToList(record,"^",false);
		favTeams=new Vector();
		int count=names.size;

		for(int i=0;i<count;i++)
		{
			String value=(String)names.get(i);
			favTeams.addElement(value);
		}
	}

	/**
	 * Case-sensitive exact comparison against 26 names built on the first call; used by the
	 * "Others" rule in load.
	 */
	private boolean isKnownTeam(String team)
	{
		boolean isKnown=false;

		if(knownTeams==null)
		{
			knownTeams=new String[26];

			knownTeams[0]="Pakistan";
			knownTeams[1]="Australia";
			knownTeams[2]="England";
			knownTeams[3]="West Indies";
			knownTeams[4]="India";
			knownTeams[5]="South Africa";
			knownTeams[6]="Bangladesh";
			knownTeams[7]="New Zealand";
			knownTeams[8]="Zimbabwe";
			knownTeams[9]="Srilanka";
			knownTeams[10]="Keniya";
			knownTeams[11]="Netherlands";
			knownTeams[12]="Bermuda";
			knownTeams[13]="Ireland";
			knownTeams[14]="Cananda";
			knownTeams[15]="Hong Kong";
			knownTeams[16]="Scotland";
			knownTeams[17]="United Arab Emirates";
			knownTeams[18]="Rajasthan Royals";
			knownTeams[19]="Delhi Daredevils";
			knownTeams[20]="Kolkata Knight Riders";
			knownTeams[21]="Deccan Chargers";
			knownTeams[22]="Chennai Super Kings";
			knownTeams[23]="Bangalore Royal Challengers";
			knownTeams[24]="Kings XI Punjab";
			knownTeams[25]="Mumbai Indians";
		}

		for(int i=0;i<knownTeams.length;i++)
		{
			if(knownTeams[i].equals(team))
			{
				isKnown=true;
				break;
			}
		}

		return isKnown;
	}

	/**
	 * Returns the value it stores.
	 */
	public static boolean setLoading(MatchCalendarScreen inst,boolean loading)
	{
		inst.loading=loading;
		return loading;
	}

	public static int getMatchCount(MatchCalendarScreen inst)
	{
		return inst.matchCount;
	}
}
