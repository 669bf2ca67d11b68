/*
 * Shows the live scorecard for one match and a popup of follow-up actions for it. load parses a
 * binary response: status 1 fills a ScoreData, while statuses 2 and 3 hand the stream to the match
 * info and commentary screens. render then draws the ScoreData through drawContent, offset by a
 * Paginator that is built on the first redraw. The key and command handlers switch between
 * scrolling, the popup (shown while AppContext.isLoading is set) and the message box, and they
 * start or stop the live ServerRequestThread stored by handle. State is shared through AppContext
 * flags such as hasLoadedData, isLoading and lastUpdateTime, and through the static title.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * As a StreamLoader it receives response streams in load. As a Screen it relies on the inherited
 * needsRedraw flag, so render repaints only after some step has set that flag.
 */
public final class PageState extends Screen implements StreamLoader{

	 /**
	  * Selected row of the popup. handleKey keeps it between 0 and menuItems.length - 1, and the
	  * minimize command resets it to 0 before opening the popup.
	  */
	 private int menuIndex = 0;
	  /**
	   * Starts at 260 and is raised to the content height if that is larger. The pager gets
	   * listHeight / 10 as its first argument, so 260 gives 26. render skips the scroll offset
	   * when the canvas is taller than this value.
	   */
	  private int listHeight = 260;
	  /**
	   * Counts scroll steps. UP and DOWN keep it between 0 and pager.count - 1, and it moves in
	   * step with pager.scrollUp and scrollDown.
	   */
	  private int scrollPos = 0;
	  

    
		  /**
		   * Null until the first render that has needsRedraw set. openSelected and clearData reset
		   * it to null, so the next render builds a new one from the top.
		   */
		  public Paginator pager = null;
		  public String homeTeam = null;
		  public String awayTeam = null;
		  /**
		   * Static, so every instance shares it. drawContent shows it as a ticker row, setTitle
		   * ignores null, and clearData resets it.
		   */
		  public static String title = null;
		  /**
		   * Recomputed from scoreData.lastBalls on every drawContent call.
		   */
		  public int ballCount = 0;
		  /**
		   * The order must match the cases in openSelected: index 0 fetches the full scorecard and
		   * index 7 goes home. clearData sets the array to null.
		   */
		  public String[] menuItems = {
		    "Full Scorecard", "Squads", "Graphs", "Commentary View", "Match Info", "Match Highlights", "Send Match Status", "Home"
		  
		  };
		  
		  /**
		   * Set by handle. Every stop path clears its running flag before nulling the reference.
		   * The cancel and OK commands schedule a new fetch only while it is null.
		   */
		  public ServerRequestThread liveRequest = null;
		  
		  /**
		   * Set true by most commands. This class sets it false only in the yes and reply
		   * branches, just before it leaves the page for registration or a reply.
		   */
		  public boolean pollingEnabled = true;
		  
		  /**
		   * Set true by every status-1 load and false when a server message follows the score.
		   * While it is false, OK returns to the matches list instead of polling again.
		   */
		  private boolean canRefresh = true;
		  
		  /**
		   * Replaced whole on each status-1 load, and null before the first load and after
		   * clearData. drawContent and openSelected read it without a null check, so a load must
		   * come first.
		   */
		  private ScoreData scoreData = null;
		  
		  /**
		   * Spacing between the four stat columns of both tables. It is set once in the
		   * constructor.
		   */
		  private int columnWidth = 0;
		  
		  /**
		   * x position of the first stat column. Its text is drawn at columnStart - 5.
		   */
		  private int columnStart = 0;
		  
		  /**
		   * A null argument leaves the earlier title in place.
		   */
		  public static void setTitle(String newTitle) {
		    if (newTitle != null) {
		    	title = newTitle;
		    }
		  }
		  
		  /**
		   * Lays out the stat columns from the canvas size. For example, width 240, item height 20
		   * and height over 220 give columnWidth (240 - 80) / 4 - 11 = 29 and columnStart 100 + 24
		   * = 124.
		   */
		  public PageState() {
		    if (super.getContentHeight() > this.listHeight) {
		    	listHeight = super.getContentHeight();
		    }
		    // Taller canvases get columns that are 5 pixels narrower and start 20 pixels further
		    // right than on short ones.
		    if (GameCanvas.getInstance().getHeight() > 220)
		    {
		    	columnWidth = ((GameCanvas.getInstance().getWidth() - GameCanvas.getInstance().getItemHeight() * 4) / 4 - 11);
		    	columnStart = (GameCanvas.getInstance().getItemHeight() * 5 + 24);
		    }
		    else
		    {
		    	columnWidth = ((GameCanvas.getInstance().getWidth() - GameCanvas.getInstance().getItemHeight() * 4) / 4 - 6);
		    	columnStart = (GameCanvas.getInstance().getItemHeight() * 5 + 4);
		    }
		  }
		  
		  /**
		   * Keys go to the message box while a menu is open. They are also ignored while a
		   * request is active or a redraw is pending.
		   */
		  public final void handleKey(int keyCode) {
		    // While the menu is open, the message box consumes the key and nothing else happens,
		    // not even the star shortcut.
		    if (AppContext.getInstance().canvas.menuOpen)
		    {
		      AppContext.getInstance().getMessageBox().handleKey(keyCode);
		      super.display.refresh();
		      return;
		    }
		    // Network activity or an unprocessed redraw blocks every key, including star.
		    if ((!AppContext.getInstance().canvas.menuOpen) && (!AppContext.getInstance().getNetwork().running) && (!super.needsRedraw)) {
		      // Since paint draws the popup menu while isLoading is set, isLoading means the popup
		      // is showing: UP and DOWN then move the menu selection, and otherwise they scroll the page.
		      switch (super.display.getGameAction(keyCode))
		      {
		      case Canvas.UP: 
		        if ((AppContext.getInstance().isLoading) && (menuIndex > 0))
		        {
		          menuIndex -= 1;
		          super.display.refresh();
		        }
		        else if ((!AppContext.getInstance().isLoading) && (scrollPos > 0))
		        {
		          scrollPos -= 1;
		          // Stops the ticker before moving up near the top. drawContent stops it again and
		          // re-adds items on the redraw that follows.
		          if (pager.offset <= 4) {
		            AppContext.getInstance().tickerAnimator.stop();
		          }
		          pager.scrollUp();
		          super.needsRedraw = true;
		          super.display.refresh();
		        }
		        break;
		      case Canvas.DOWN: 
		        if ((AppContext.getInstance().isLoading) && (menuIndex < menuItems.length - 1))
		        {
		          menuIndex += 1;
		          super.display.refresh();
		        }
		        else if ((!AppContext.getInstance().isLoading) && (scrollPos < pager.count - 1))
		        {
		          scrollPos += 1;
		          if (pager.offset > 4) {
		            AppContext.getInstance().tickerAnimator.stop();
		          }
		          pager.scrollDown();
		          super.needsRedraw = true;
		          super.display.refresh();
		        }
		        break;
		      // FIRE only acts while the popup shows, and it runs the action at menuIndex.
		      case Canvas.FIRE: 
		        if (AppContext.getInstance().isLoading) {
		          openSelected();
		        }
		        break;
		      }
		      // '*' key opens the alert settings
		      if (keyCode == Canvas.KEY_STAR)
		      {
		        // Stops the live request, resetting lastUpdateTime to 0, and records this page as
		        // the settings screen's pendingScreen before showing that screen.
		        stopLiveRequest();
		        AppContext.getInstance().getAlertSettingsScreen().pendingScreen = this;
		        AppContext.getInstance().canvas.show(AppContext.getInstance().getAlertSettingsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		      }
		    }
		  }
		  
		  /**
		   * Repaints only when needsRedraw is set. In both cases it returns canvas.backBuffer, so
		   * a frame with no redraw reuses the previous image.
		   */
		  public final Image render(Graphics g) {
		    if (super.needsRedraw)
		    {
		      if (pager == null) {
		        // Built with listHeight / 10, the content height, and content height / 10 + 1. A
		        // content height of 200 gives a third argument of 21.
		        pager = new Paginator(listHeight / 10, super.getContentHeight(), super.getContentHeight() / 10 + 1);
		      }
		      g.setColor(16777215);
		      g.fillRect(0, 0, super.getContentWidth(), super.getContentHeight());
		      // When the whole list fits on the canvas it is drawn unshifted. Otherwise it shifts
		      // up by 10 pixels per pager offset: offset 3 draws from -30.
		      if (GameCanvas.getInstance().getHeight() > listHeight) {
		        drawContent(g, 0);
		      } else {
		        drawContent(g, pager.offset * -10);
		      }
		      // The scroll track is drawn 4 pixels in from the right edge, from the pager's track
		      // length, step and thumb position.
		      if (pager.scrollable) {
		        AppContext.getInstance().drawVerticalTiles(g, super.getContentWidth() - 4, 0, pager.trackLength, pager.step, pager.thumbY);
		      }
		      // Until something sets the flag again, later renders return the buffer untouched.
		      super.needsRedraw = false;
		    }
		    return AppContext.getInstance().canvas.backBuffer;
		  }
		  
		  /**
		   * Draws from offsetY + 2 downward: the batting line and overs, the rate row, the title,
		   * the recent-balls strip, the batting table and the bowling table. Each section sets the
		   * global BitmapFont.activeFont before measuring or drawing, so reordering sections
		   * changes both fonts and widths.
		   */
		  private void drawContent(Graphics graphics, int offsetY)
		  {
		    int yPos = offsetY + 2;
		    BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    MenuItem menu = null;
		    
		    // Ticker items are rebuilt on every draw. The ticker is stopped here and restarted
		    // near the end only if an item was added.
		    AppContext.getInstance().tickerAnimator.stop();
		    // Ticker rows are added only while their y is positive. With render's offsets of -10
		    // per page, this first row qualifies only at offset 0 (y 2), not at offset 1 (y -8).
		    if (yPos > 0) {
		      // In subtype 0 the ticker is narrowed to leave room for the overs on the right:
		      // content width minus the overs width minus 13.
		      if (LiveMatchesScreen.selectedSubtype == 0) {
		        // Ticker positions add the header image height to yPos, which the drawText calls
		        // on this graphics object do not.
		        menu = new MenuItem(scoreData.battingLine, super.originX + 5, yPos + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), super.getContentWidth() - BitmapFont.activeFont.stringWidth(scoreData.overs) - 13, yPos + BitmapFont.activeFont.lineHeight + 2, AppContext.getInstance().getImpactFont(), 0, (byte)1);
		      } else {
		        menu = new MenuItem(scoreData.battingLine, super.originX + 5, yPos + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), super.getContentWidth() - 8, yPos + BitmapFont.activeFont.lineHeight + 2, AppContext.getInstance().getImpactFont(), 0, (byte)1);
		      }
		      AppContext.getInstance().tickerAnimator.addItem(menu);
		    }
		    if (LiveMatchesScreen.selectedSubtype == 0) {
		      // The overs text is right-aligned 5 pixels from the right edge. Only subtype 0 shows
		      // it.
		      TextUtil.drawText(scoreData.overs, super.getContentWidth() - BitmapFont.activeFont.stringWidth(scoreData.overs) - 5, yPos, graphics);
		    }
		    yPos += BitmapFont.activeFont.lineHeight;
		    BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    // Background image for the rate row. The texts below sit 3 pixels under its top.
		    graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, yPos, 0);
		    // The bowling line replaces the run rate only for subtype 1 and only when its score has a
		    // value.
		    if ((LiveMatchesScreen.selectedSubtype == 1) && (scoreData.bowlingScore != null) && (!scoreData.bowlingScore.equals(""))) {
		      TextUtil.drawText(scoreData.bowlingLine, 5, yPos + 3, graphics);
		    } else {
		      TextUtil.drawText(scoreData.runRate, 5, yPos + 3, graphics);
		    }
		    // load sets requiredRate to null whenever it should be hidden, so only the null check
		    // is needed here.
		    if (scoreData.requiredRate != null) {
		      TextUtil.drawText(scoreData.requiredRate, super.getContentWidth() - BitmapFont.activeFont.stringWidth(scoreData.requiredRate) - 5, yPos + 3, graphics);
		    }
		    yPos += BitmapFont.activeFont.lineHeight + 3;
		    // The title row becomes a ticker item only if its top is still below 0 after
		    // scrolling.
		    if (yPos > 0) {
		      menu = new MenuItem(title, super.originX + 5, yPos + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + 1, super.getContentWidth() - 10, yPos + BitmapFont.activeFont.lineHeight + 2, AppContext.getInstance().getTahomaNormalFont(), 0, (byte)0);
		      AppContext.getInstance().tickerAnimator.addItem(menu);
		    }
		    yPos += BitmapFont.activeFont.lineHeight + 3;
		    // fillHeaderBar paints a 21-pixel bar whether or not any balls follow. The bar is
		    // painted again below when the strip is drawn.
		    fillHeaderBar(graphics, 0, yPos, super.getContentWidth());
		    BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    // Kept in the public field as well as used for the loop bound.
		    ballCount = scoreData.lastBalls.length;
		    // Vertical offset that centres one line in a scorecard row image. A height of 21 with
		    // a line height of 11 gives 5.
		    int textY = (AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() - BitmapFont.activeFont.lineHeight) / 2;
		    int x;
		    if ((ballCount > 0) && (yPos > 0))
		    {
		      fillHeaderBar(graphics, 0, yPos, super.getContentWidth());
		      Image cellImage = AppContext.getInstance().getImageAssets().getWball();
		      // Centres the strip, where each cell takes the image width plus a 5-pixel gap. For
		      // example, width 240, a 20-pixel image and 6 balls give (240 - 150) / 2 = 45.
		      x = (super.getContentWidth() - (cellImage.getWidth() + 5) * ballCount) / 2;
		      for (int i = 0; i < ballCount; i++)
		      {
		        graphics.drawImage(cellImage, x, yPos + 1, 0);
		        // longer entries scroll as a ticker, single characters are drawn centred
		        if (scoreData.lastBalls[i].length() > 1) {
		          menu = new MenuItem(scoreData.lastBalls[i], x + 2, yPos + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + (AppContext.getInstance().getImageAssets().getWball().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 2, cellImage.getWidth() - 4, BitmapFont.activeFont.lineHeight + 2, AppContext.getInstance().getTahomaBoldFont(), 0, (byte)1);
		          AppContext.getInstance().tickerAnimator.addItem(menu);
		        } else {
		          TextUtil.drawText(scoreData.lastBalls[i], x + (cellImage.getWidth() - BitmapFont.activeFont.stringWidth(scoreData.lastBalls[i])) / 2, yPos + textY + 1, graphics);
		        }
		        // Steps to the next cell using the same width plus 5 that the centring used.
		        x = x + cellImage.getWidth() + 5;
		      }
		    }
		    // 21 equals the bar height drawn by fillHeaderBar, so yPos moves past the bar plus a
		    // 3-pixel gap. x is reused only as a temporary.
		    x = 21;
		    yPos += x + 3;
		    // menu is non-null only if at least one ticker item was created in this call.
		    if (menu != null) {
		      AppContext.getInstance().tickerAnimator.start();
		    }
		    BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
		    int labelX;
		    // index 26 means the team has no image in the tab strip
		    if ((labelX = AppContext.getInstance().getTeamIndex(scoreData.battingTeam)) != 26)
		    {
		      // The flags image is a strip of 20-pixel cells: team index i picks source x i * 20,
		      // and the cell is drawn at x 5.
		      graphics.drawRegion(AppContext.getInstance().getImageAssets().getFlags(), AppContext.getInstance().getTeamIndex(scoreData.battingTeam) * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0, 5, yPos + 2, 0);
		      TextUtil.drawText(scoreData.battingTeam, 30, yPos + 2, graphics);
		      // The name starts at x 30. The bat icon goes at 25 + name width + 11, which is 6
		      // pixels past the end of the name.
		      graphics.drawImage(AppContext.getInstance().getImageAssets().getBatIcon(), 25 + BitmapFont.activeFont.stringWidth(scoreData.battingTeam) + 11, yPos - 1, 0);
		    }
		    else
		    {
		      // With no flag, the icon comes first and the name follows 2 pixels after the icon
		      // width.
		      graphics.drawImage(AppContext.getInstance().getImageAssets().getBatIcon(), 3, yPos - 3, 0);
		      TextUtil.drawText(scoreData.battingTeam, 3 + AppContext.getInstance().getImageAssets().getBatIcon().getWidth() + 2, yPos, graphics);
		    }
		    // From here labelX holds a y coordinate: the row of column labels just below the team
		    // name.
		    labelX = yPos + BitmapFont.activeFont.lineHeight;
		    BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    // Labels for runs, balls, fours and sixes. With columnStart 124 and columnWidth 29
		    // they land at 119, 153, 182 and 211.
		    TextUtil.drawText("S", columnStart - 5, labelX, graphics);
		    TextUtil.drawText("B", columnStart + columnWidth, labelX, graphics);
		    TextUtil.drawText("4s", columnStart + columnWidth * 2, labelX, graphics);
		    // x now holds columnWidth for the batting rows below.
		    x = columnWidth;
		    TextUtil.drawText("6s", columnStart + x * 3, labelX, graphics);
		    labelX += BitmapFont.activeFont.lineHeight + 1;
		    BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    // Each batter row draws its background image with the texts 5 pixels below its top,
		    // then advances by the image height plus 1.
		    for (int row = 0; row < scoreData.batters.length; row++)
		    {
		      graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, labelX, 0);
		      
		      TextUtil.drawText(scoreData.batters[row].name, 5, labelX + 5, graphics);
		      
		      TextUtil.drawText(scoreData.batters[row].runs, columnStart - 5, labelX + 5, graphics);
		      
		      TextUtil.drawText(scoreData.batters[row].balls, columnStart + x, labelX + 5, graphics);
		      TextUtil.drawText(scoreData.batters[row].fours, columnStart + x * 2, labelX + 5, graphics);
		      TextUtil.drawText(scoreData.batters[row].sixes, columnStart + x * 3, labelX + 5, graphics);
		      
		      
		      labelX += AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
		    }
		    // The bowling section starts 2 pixels below the last batter row, or below the labels
		    // when there are no batters.
		    int sectionY = labelX + 2;
		    int bowlingTeamIndex = AppContext.getInstance().getTeamIndex(scoreData.bowlingTeam);
		    BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    if (bowlingTeamIndex != 26)
		    {
		      graphics.drawRegion(AppContext.getInstance().getImageAssets().getFlags(), bowlingTeamIndex * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0, 5, sectionY + 2, 0);
		      TextUtil.drawText(scoreData.bowlingTeam, 30, sectionY + 2, graphics);
		      
		      // The ball icon goes 3 pixels past the end of the bowling team name, closer than the
		      // 6-pixel gap used for the bat icon.
		      graphics.drawImage(AppContext.getInstance().getImageAssets().getBallIcon(), 30 + BitmapFont.activeFont.stringWidth(scoreData.bowlingTeam) + 3, sectionY, 0);
		    }
		    else
		    {
		      graphics.drawImage(AppContext.getInstance().getImageAssets().getBallIcon(), 3, sectionY - 1, 0);
		      TextUtil.drawText(scoreData.bowlingTeam, 3 + AppContext.getInstance().getImageAssets().getBallIcon().getWidth() + 2, sectionY, graphics);
		    }
		    sectionY += BitmapFont.activeFont.lineHeight;
		    BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
		    BitmapFont.activeFont.rowOffset = 0;
		    // With no bowlers, the column labels are skipped and a single "No Current Bowler" row
		    // is drawn instead.
		    if (scoreData.bowlers.length > 0)
		    {
		      // Overs, maidens, runs and wickets use the same four x positions as the batting
		      // columns.
		      TextUtil.drawText("O", columnStart - 5, sectionY, graphics);
		      TextUtil.drawText("M", columnStart + columnWidth, sectionY, graphics);
		      TextUtil.drawText("R", columnStart + columnWidth * 2, sectionY, graphics);
		      TextUtil.drawText("W", columnStart + columnWidth * 3, sectionY, graphics);
		      sectionY += BitmapFont.activeFont.lineHeight + 1;
		      BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
		      BitmapFont.activeFont.rowOffset = 0;
		      for (int r = 0; r < scoreData.bowlers.length; r++)
		      {
		        graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, sectionY, 0);

		        TextUtil.drawText(scoreData.bowlers[r].name, 5, sectionY + 5, graphics);

		        TextUtil.drawText(scoreData.bowlers[r].overs, columnStart - 5, sectionY + 5, graphics);

		        TextUtil.drawText(scoreData.bowlers[r].maidens, columnStart + columnWidth, sectionY + 5, graphics);

		        TextUtil.drawText(scoreData.bowlers[r].runs, columnStart + columnWidth * 2, sectionY + 5, graphics);

		        TextUtil.drawText(scoreData.bowlers[r].wickets, columnStart + columnWidth * 3, sectionY + 5, graphics);

		   
		        sectionY += AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
		        // These two values are what showSquads later passes on to the squads screen.
		        // Both branches set them, so they are filled whether or not there are bowlers.
		        homeTeam = scoreData.homeTeam;
		        awayTeam = scoreData.awayTeam;
		      }
		    }
		    else
		    {
		      // The placeholder row uses the bold font, not the normal font of real bowler rows.
		      BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
		      BitmapFont.activeFont.rowOffset = 0;
		      homeTeam = scoreData.homeTeam;
		      awayTeam = scoreData.awayTeam;
		      sectionY += 5;
		      graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, sectionY, 0);
		      TextUtil.drawText("No Current Bowler", 5, sectionY + 5, graphics);
		    }
		  }
		  
		  /**
		   * The read order must match the stream layout exactly, because every field follows the
		   * previous one with no markers. Any exception, including one from a short stream, lands
		   * in the catch, which shows an info box and returns to the matches list.
		   */
		  public final void load(InputStream stream)
		  {
			  // With the flag cleared, render returns the old buffer until this method sets the
			  // flag again after a successful parse.
			  super.needsRedraw = false;
			    try
			    {
			      AppContext.getInstance().getImageAssets().clearCache();
			      StreamCodec codec;
			      int status = (codec = new StreamCodec()).readInt(stream);
			      

			      // 1: live scorecard, 2: match info data, 3: commentary data
			      if (status == 1)
			      {
			        AppContext.getInstance().tickerAnimator.stop();
			        // This flag decides, after parsing, whether the page redraws or falls back to
			        // the list. activate also reads it to pick the soft keys.
			        AppContext.hasLoadedData = true;
			        canRefresh = true;
			        scoreData = null;
			        scoreData = new ScoreData();
			        scoreData.matchTitle = codec.readString(stream);
			        scoreData.matchStatus = codec.readString(stream);
			        scoreData.homeTeam = codec.readString(stream);
			        scoreData.awayTeam = codec.readString(stream);
			        scoreData.battingTeam = codec.readString(stream);
			        scoreData.bowlingTeam = codec.readString(stream);
			        scoreData.battingScore = codec.readString(stream);
			        scoreData.bowlingScore = codec.readString(stream);
			        scoreData.overs = codec.readString(stream);
			        scoreData.runRate = codec.readString(stream);
			        // Adds a label in place, so "5.40" becomes "RR: 5.40".
			        scoreData.runRate = new StringBuffer().append("RR: ").append(scoreData.runRate).toString();
			        scoreData.requiredRate = codec.readString(stream);
			        // The required rate is hidden when it starts with "0.", when the subtype is
			        // not 0, when it is empty, or when the bowling score is empty. Otherwise it
			        // gets the "Req. RR: " label.
			        if ((scoreData.requiredRate.startsWith("0.")) || (LiveMatchesScreen.selectedSubtype != 0) || ((scoreData.requiredRate.trim().length() <= 0) && (scoreData.requiredRate.equals(""))) || ((scoreData.bowlingScore.equals("")) && (scoreData.bowlingScore.trim().length() <= 0))) {
			          scoreData.requiredRate = null;
			        } else {
			          // For example, "7.25" becomes "Req. RR: 7.25".
			          scoreData.requiredRate = new StringBuffer().append("Req. RR: ").append(scoreData.requiredRate).toString();
			        }
			        // Pre-joined display line. A team "Team" with score "120/3" gives "Team:
			        // 120/3".
			        scoreData.battingLine = new StringBuffer().append(scoreData.battingTeam).append(": ").append(scoreData.battingScore).toString();
			        scoreData.bowlingLine = new StringBuffer().append(scoreData.bowlingTeam).append(": ").append(scoreData.bowlingScore).toString();
			        // drawContent measures this prefixed form, for example "OVER: 14.2", when it
			        // right-aligns the overs.
			        scoreData.overs = new StringBuffer().append("OVER: ").append(scoreData.overs).toString();
			        
			        // The stream gives a count and then that many strings. A count of 0 leaves the
			        // strip empty. A negative count throws NegativeArraySizeException, which goes
			        // to the catch.
			        scoreData.lastBalls = new String[codec.readInt(stream)];
			        for (int i = 0; i < scoreData.lastBalls.length; i++) {
			          scoreData.lastBalls[i] = codec.readString(stream);
			        }
			        // Each batter record holds a name, a skipped string, two skipped ints, four
			        // ints stored as decimal strings, and a strike-rate string.
			        int batterCount = codec.readInt(stream);
			        scoreData.batters = null;
			        scoreData.batters = new PlayerEntry[batterCount];
			        for (int b = 0; b < batterCount; b++)
			        {
			          PlayerEntry batter;
			          (batter = new PlayerEntry()).name = codec.readString(stream);
			          // fields sent by the server but not shown here
			          codec.readString(stream);
			          codec.readInt(stream);
			          codec.readInt(stream);
			          batter.runs = Integer.toString(codec.readInt(stream));
			          batter.balls = Integer.toString(codec.readInt(stream));
			          batter.fours = Integer.toString(codec.readInt(stream));
			          batter.sixes = Integer.toString(codec.readInt(stream));
			          batter.strikeRate = codec.readString(stream);
			          scoreData.batters[b] = batter;
			        }
			        // Each bowler record holds a name, a skipped int and seven strings.
			        int bowlerCount = codec.readInt(stream);
			        scoreData.bowlers = null;
			        scoreData.bowlers = new BowlerRow[bowlerCount];
			        for (int b = 0; b < bowlerCount; b++)
			        {
			          BowlerRow bowler;
			          (bowler = new BowlerRow()).name = codec.readString(stream);
			          codec.readInt(stream);
			          bowler.overs = codec.readString(stream);
			          bowler.maidens = codec.readString(stream);
			          bowler.runs = codec.readString(stream);
			          bowler.wickets = codec.readString(stream);
			          bowler.average = codec.readString(stream);
			          bowler.economy = codec.readString(stream);
			          bowler.dotBalls = codec.readString(stream);
			          scoreData.bowlers[b] = bowler;
			        }
			        AppContext.getInstance().getNetwork().stopTimer();
			        Runtime.getRuntime().gc();
			        System.gc();
			        // If the live thread is still running, the page held by
			        // AppContext.getPageState() is shown again with needsRedraw set.
			        if (liveRequest != null)
			        {
			          if (liveRequest.running)
			          {
			            super.needsRedraw = true;
			            AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			          }
			        }
			      }
			      else if (status == 2)
			      {
			        // Match info: copies the current match id to the tournaments screen and lets
			        // the match info screen read the rest of the stream.
			        AppContext.getInstance().isExiting = true;
			        AppContext.getInstance().getTournaments().matchId = LiveMatchesScreen.matchId;
			        AppContext.getInstance().getMatchInfoScreen().parseInfo(codec, stream);
			        System.gc();
			        Runtime.getRuntime().gc();
			      }
			      else if (status == 3)
			      {
			        AppContext.getInstance().isExiting = true;
			        // Commentary: the back target is the live matches screen and endlines are off.
			        // openSelected case 3 instead sets this page and turns them on.
			        AppContext.getInstance().getMatchMenuScreen().previous = AppContext.getInstance().liveMatchesScreen;
			        AppContext.getInstance().getMatchMenuScreen().showEndlines = false;
			        AppContext.getInstance().getMatchMenuScreen().parseStream(codec, stream);
			      }
			      // Statuses 2 and 3 end here, and so does any other value, which leaves this page
			      // untouched.
			      if (status != 1) {
			        return;
			      }
			      // A 1 here means a server message follows: a dialog type, a title and a text.
			      // It ends the refresh, so OK goes back to the matches list, which is also marked
			      // to reload when it is next shown.
			      if (codec.readInt(stream) == 1)
			      {
			        // Only the status-1 path reaches this point. Clearing canRefresh makes the
			        // next OK return to the list instead of polling again.
			        canRefresh = false;
			        int dialogType = codec.readInt(stream);
			        String dialogTitle = codec.readString(stream);
			        String dialogMessage = codec.readString(stream);
			        AppContext.getInstance().getLiveMatchesScreen().needsRedraw = true;
			        AppContext.getInstance().getNetwork().stopTimer();
			        AppContext.getInstance().getMessageBox().show(dialogType, dialogTitle, dialogMessage, true);
			      }
			      // After a status-1 parse this flag was set above, so the page normally redraws
			      // and returns here. The fall-through stops the live request and shows the list.
			      if (AppContext.hasLoadedData)
			      {
			        super.needsRedraw = true;
			        AppContext.getInstance().canvas.refresh();
			        return;
			      }
			      if (liveRequest != null)
			      {
			        liveRequest.running = false;
			        liveRequest = null;
			      }
			      System.gc();
			      Runtime.getRuntime().gc();
			      AppContext.getInstance().getNetwork().stopTimer();
			      AppContext.getInstance().canvas.show(AppContext.getInstance().getLiveMatchesScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			    }
			    catch (Exception ex)
			    {
			      // Any parse failure resets hasLoadedData, stops the live request and the network
			      // timer, shows message type 5, then switches to the matches list.
			      AppContext.hasLoadedData = false;
			      if (liveRequest != null)
			      {
			        liveRequest.running = false;
			        liveRequest = null;
			      }
			      System.gc();
			      Runtime.getRuntime().gc();
			      AppContext.getInstance().getNetwork().stopTimer();
			      AppContext.getInstance().getMessageBox().show(5, "Info", "Live scorecard is not available. Please retry later.", true);
			      AppContext.getInstance().canvas.show(AppContext.getInstance().getLiveMatchesScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			      ex.printStackTrace();
			    }
		  }
		  
		  /**
		   * Commands are matched by identity against AppContext's command objects. Every matched
		   * branch except OK returns at once, and OK falls through to the end.
		   */
		  public final void handleCommand(ScreenCommand command)
		  {
			    // showMainScreen runs before clearData because it still needs liveRequest to stop
			    // the thread, and clearData then nulls that reference.
			    if (command == AppContext.getInstance().backCommand)
			    {
			      pollingEnabled = true;
			      showMainScreen();
			      clearData();
			      return;
			    }
			    if (command == AppContext.getInstance().selectCommand)
			    {
			      pollingEnabled = true;
			      openSelected();
			      return;
			    }
			    // Cancel closes the popup if it shows. Otherwise it stops every pending request
			    // when no menu is open, or closes the open menu. In all three cases it then
			    // restarts live polling if no request is held.
			    if (command == AppContext.getInstance().cancelCommand)
			    {
			      if (AppContext.getInstance().isLoading)
			      {
			        AppContext.getInstance().isLoading = false;
			        super.needsRedraw = true;
			      }
			      else if (!AppContext.getInstance().canvas.menuOpen)
			      {
			        stopAllRequests();
			        AppContext.getInstance().getNetwork().stopTimer();
			      }
			      else if (AppContext.getInstance().canvas.menuOpen)
			      {
			        AppContext.getInstance().canvas.menuOpen = false;
			        super.needsRedraw = true;
			      }
			      if (liveRequest == null) {
			        Scheduler.fetchLiveUpdate(this, LiveMatchesScreen.matchId, 3000L);
			      }
			      pollingEnabled = true;
			      super.display.refresh();
			      return;
			    }
			    // Opens the popup at the first row. If the network is busy, it stops the timer and
			    // the live thread first.
			    if (command == AppContext.getInstance().minimizeCommand)
			    {
			      pollingEnabled = true;
			      menuIndex = 0;
			      AppContext.getInstance().isLoading = true;
			      if (AppContext.getInstance().getNetwork().running)
			      {
			        AppContext.getInstance().getNetwork().stopTimer();
			        liveRequest.running = false;
			        liveRequest = null;
			      }
			      super.display.refresh();
			      return;
			    }
			    // Restarts polling only if no request is held and the last load brought no server
			    // message. If one came, it goes back to the matches list.
			    if (command == AppContext.getInstance().okCommand)
			    {
			      AppContext.getInstance().canvas.menuOpen = false;
			      pollingEnabled = true;
			      super.needsRedraw = true;
			      if ((liveRequest == null) && (canRefresh)) {
			        Scheduler.fetchLiveUpdate(this, LiveMatchesScreen.matchId, 3000L);
			      }
			      AppContext.getInstance().canvas.refresh();
			      if (!canRefresh) {
			        showMainScreen();
			      }

			      // For a pending request, it clears the flag, shows the registration form, resets
			      // the update counter and stops the live thread, recording the current time.
			      if (AppContext.isRequestPending)
			      {
			        AppContext.getInstance().tickerAnimator.stop();
			        AppContext.isRequestPending = false;
			        AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			        ServerRequestThread.pendingUpdateCount = 0;
			        if (liveRequest != null)
			        {
			          AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
			          liveRequest.running = false;
			          liveRequest = null;
			        }
			      }
			    }
			    else
			    {
			      // Leaves for the registration form with polling off, recording this page as
			      // AppContext.currentPage.
			      if (command == AppContext.getInstance().yesCommand)
			      {
			        AppContext.getInstance().canvas.menuOpen = false;
			        AppContext.getInstance().isBusy = true;
			        AppContext.getInstance().currentPage = this;
			        AppContext.getInstance().tickerAnimator.stop();
			        pollingEnabled = false;
			        AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			        return;
			      }
			      // Closes the menu, clears isQuiting and redraws the page in place.
			      if (command == AppContext.getInstance().noCommand)
			      {
			        pollingEnabled = true;
			        AppContext.getInstance().canvas.menuOpen = false;
			        AppContext.getInstance().isQuiting = false;
			        super.needsRedraw = true;
			        super.display.refresh();
			        return;
			      }
			      if (command == AppContext.getInstance().replyCommand)
			      {
			        AppContext.getInstance().isBusy = true;
			        AppContext.getInstance().tickerAnimator.stop();
			        pollingEnabled = false;
			        // Settings entry 2 is the email. A null or empty value asks the user to
			        // register through dialog type 26 instead of sending.
			        String email = AppContext.getInstance().settings.getEntry(2);
			        AppContext.getInstance().currentPageId = AppContext.getInstance().getMessageBox().messageType;
			        if ((email == null) || (email.equals("")))
			        {
			          AppContext.getInstance().getMessageBox().show(26, "Registration", "You must register yourself with ScoreMate in order to reply. Do you want to register now?", true);

			          return;
			        }
			        AppContext.getInstance().sendReply();
			        super.needsRedraw = true;

			        super.display.refresh();
			      }
			    }
		  }
		  
		  /**
		   * Unlike the other stop paths, this one resets lastUpdateTime to 0 rather than to the
		   * current time.
		   */
		  private void stopLiveRequest() {
		    if (liveRequest != null)
		    {
		      AppContext.getInstance().lastUpdateTime = 0L;
		      liveRequest.running = false;
		      liveRequest = null;
		    }
		  }
		  
		  /**
		   * Replaces any earlier reference without clearing that thread's running flag.
		   */
		  public final void handle(ServerRequestThread request)
		  {
		    liveRequest = request;
		  }
		  
		  /**
		   * Key releases are ignored.
		   */
		  public final void handleKeyReleased(int keyCode) {}
		  
		  /**
		   * Stops the pending requests of the scorecard, graph-info (GraphInfoScreen2) and squad
		   * screens, and this page's own one. Each stop records the current time as the last refresh.
		   */
		  private void stopAllRequests()
		  {
		    if (AppContext.getInstance().getScorecardScreen().listener != null)
		    {
		      AppContext.getInstance().getScorecardScreen().listener.running = false;
		      AppContext.getInstance().getScorecardScreen().listener = null;
		      AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
		    }
		    if (AppContext.getInstance().getGraphInfoScreen2().handler != null)
		    {
		      AppContext.getInstance().getGraphInfoScreen2().handler.running = false;
		      AppContext.getInstance().getGraphInfoScreen2().handler = null;
		      AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
		    }
		    if (AppContext.getInstance().getSquadScreen().listener != null)
		    {
		      AppContext.getInstance().getSquadScreen().listener.running = false;
		      AppContext.getInstance().getSquadScreen().listener = null;
		      AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
		    }
		    // The page's own request is stopped without touching lastUpdateTime.
		    if (liveRequest != null)
		    {
		      liveRequest.running = false;
		      liveRequest = null;
		    }
		  }
		  
		  /**
		   * Picks the soft keys from the state. The popup gets select and cancel, a busy network
		   * before the first data gets cancel only, and every other state gets minimize and back.
		   */
		  public final void activate()
		  {
		    if (AppContext.getInstance().isLoading)
		    {
		      AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
		    }
		    else if ((AppContext.getInstance().getNetwork().running) && (!AppContext.hasLoadedData))
		    {
		      AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
		    }
		    else
		    {
		      AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand, AppContext.getInstance().backCommand, true);
		    }
		  }
		  
		  /**
		   * Closes the popup, clears hasLoadedData, stops the live thread recording the current
		   * time, and drops the pager. It then acts on menuIndex, whose cases 0 to 7 follow the
		   * order of menuItems.
		   */
		  private void openSelected()
		  {
		    AppContext.hasLoadedData = false;
		    AppContext.getInstance().isLoading = false;
		    super.needsRedraw = true;
		    super.display.refresh();
		    // Clearing the pager makes the next render build a new paginator from the top.
		    pager = null;
		    if (liveRequest != null)
		    {
		      AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
		      liveRequest.running = false;
		      liveRequest = null;
		    }
		    switch (menuIndex)
		    {
		    case 0: 
		      ScorecardScreen.returnScreen = this;
		      AppContext.getInstance().getScorecardScreen().matchId = LiveMatchesScreen.matchId;
		      AppContext.getInstance().tickerAnimator.stop();
		      Scheduler.fetchFullScoreCard(AppContext.getInstance().getScorecardScreen(), LiveMatchesScreen.matchId);
		      return;
		    case 1: 
		      AppContext.getInstance().tickerAnimator.stop();
		      showSquads();
		      break;
		    case 2: 
		      AppContext.getInstance().tickerAnimator.stop();
		      showGraphs();
		      break;
		    case 3: 
		      AppContext.getInstance().getMatchMenuScreen().showEndlines = true;
		      AppContext.getInstance().getMatchMenuScreen().previous = this;
		      AppContext.getInstance().isExiting = false;
		      // Case 3 copies the match title, status and teams from scoreData, so it needs a
		      // loaded score.
		      AppContext.getInstance().getMatchMenuScreen().matchTitle = scoreData.matchTitle;
		      AppContext.getInstance().getMatchMenuScreen().matchStatus = scoreData.matchStatus;
		      AppContext.getInstance().getMatchMenuScreen().homeTeam = scoreData.homeTeam;
		      AppContext.getInstance().getMatchMenuScreen().awayTeam = scoreData.awayTeam;
		      AppContext.getInstance().tickerAnimator.stop();
		      Scheduler.fetchCommentary(AppContext.getInstance().getMatchMenuScreen(), LiveMatchesScreen.matchId, 0);
		      return;
		    case 4: 
		      AppContext.getInstance().tickerAnimator.stop();
		      AppContext.getInstance().getMatchInfoScreen().previousScreen = this;
		      AppContext.getInstance().isExiting = false;
		      // Case 4 sets selectedIndex to 1 and asks for the match info with a delay of 0
		      // instead of the 3000 used for polling.
		      AppContext.getInstance().selectedIndex = 1;
		      Scheduler.fetchLiveUpdate(AppContext.getInstance().getMatchInfoScreen(), LiveMatchesScreen.matchId, 0L);
		      break;
		    case 5: 
		      AppContext.getInstance().tickerAnimator.stop();
		      AppContext.getInstance().getTournaments().returnScreen = this;
		      AppContext.getInstance().getTournaments().matchId = LiveMatchesScreen.matchId;
		      Scheduler.fetchMatchHighlights(AppContext.getInstance().getTournaments(), LiveMatchesScreen.matchId, AppContext.getInstance().getTournaments().startIndex, AppContext.getInstance().getTournaments().endIndex);

		      return;
		    case 6: 
		      AppContext.getInstance().tickerAnimator.stop();
		      showShareMessage();
		      return;
		    case 7: 
		      AppContext.getInstance().tickerAnimator.stop();
		      AppContext.getInstance().showSelectExitMenu();
		      // Case 7 also drops AppContext's reference to the cricket page.
		      AppContext.getInstance().cricketPageState = null;
		      System.gc();
		      return;
		    }
		  }
		  
		  private void showShareMessage()
		  {
		    // The shared text uses the combined batting line and the "OVER: "-prefixed overs built in
		    // load.
		    String message = new StringBuffer().append(scoreData.battingLine).append(" , ").append(scoreData.overs).append(" , Follow the URL to get Free Live Cricket Score Updates ( http://wap.scoreupdates.example )").toString();
		    // The text is handed to the reminders screen before that screen is shown.
		    AppContext.getInstance().getReminders().message = message;
		    AppContext.getInstance().canvas.show(AppContext.getInstance().getReminders(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		  }
		  
		  private void showGraphs()
		  {
		    AppContext.getInstance().getGraphMenu().parentScreen = this;
		    // The graph menu gets the match id and the current subtype before it is shown.
		    AppContext.getInstance().getGraphMenu().setInnings(LiveMatchesScreen.matchId, LiveMatchesScreen.selectedSubtype);
		    AppContext.getInstance().canvas.show(AppContext.getInstance().getGraphMenu(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		  }
		  
		  private void showSquads()
		  {
		    // homeTeam and awayTeam are set only by drawContent, so they stay null until the page
		    // has drawn once.
		    AppContext.getInstance().getTeamSelectScreen().returnScreen = this;
		    AppContext.getInstance().getTeamSelectScreen().setTeams(homeTeam, awayTeam);
		    AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamSelectScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		  }
		  
		  /**
		   * Resets selection and counters, stops the live thread recording the current time, and
		   * clears hasLoadedData. It then schedules a list fetch and shows the list with a forced
		   * redraw and a new pager.
		   */
		  public final void showMainScreen()
		  {
		    AppContext.getInstance().tickerAnimator.stop();
		    ServerRequestThread.pendingUpdateCount = 0;
		    AppContext.getInstance().selectedIndex = 0;
		    if (liveRequest != null)
		    {
		      AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
		      liveRequest.running = false;
		      liveRequest = null;
		    }
		    AppContext.hasLoadedData = false;
		    Scheduler.fetchLiveMatches(AppContext.getInstance().getLiveMatchesScreen(), 3000L);
		    AppContext.getInstance().getLiveMatchesScreen().needsRedraw = true;
		    AppContext.getInstance().getLiveMatchesScreen().pager = null;
		    AppContext.getInstance().canvas.show(AppContext.getInstance().getLiveMatchesScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		  }
		  
		  /**
		   * Draws the popup over the buffered page only while isLoading is set, with menuIndex
		   * highlighted.
		   */
		  public final void paint(Graphics g)
		  {
		    if (AppContext.getInstance().isLoading) {
		      AppContext.getInstance().drawMenuPopup(g, menuItems, super.originX, menuIndex);
		    }
		  }
		  
		  /**
		   * Setting lastUpdateTime to 0 after stopping the requests overrides the times that
		   * stopAllRequests recorded.
		   */
		  public final void close()
		  {
		    stopAllRequests();
		    AppContext.getInstance().lastUpdateTime = 0L;
		  }
		  
		  /**
		   * Restarts live polling for the current match, as the OK branch of MatchMenuScreen does.
		   */
		  public final void reset()
		  {
		    pollingEnabled = true;
		    Scheduler.fetchLiveUpdate(this, LiveMatchesScreen.matchId, 3000L);
		  }
		  
		  /**
		   * Fills with color 0 at a fixed height of 21, the same value drawContent adds to yPos
		   * after the strip.
		   */
		  private static void fillHeaderBar(Graphics graphics, int x, int y, int width)
		  {
		    graphics.setColor(0);
		    graphics.fillRect(x, y, width, 21);
		  }
		  
		  /**
		   * Nulls every reference this page holds, including menuItems and the static title, and
		   * drops AppContext's cricketPageState.
		   */
		  private void clearData()
		  {
		    pager = null;
		    homeTeam = null;
		    awayTeam = null;
		    title = null;
		    menuItems = null;
		    liveRequest = null;
		    scoreData = null;
		    AppContext.getInstance().cricketPageState = null;
		    Runtime.getRuntime().gc();
		    System.gc();
		  }
		  
		  /**
		   * Filled only by load. battingLine, bowlingLine, overs, runRate and requiredRate already
		   * carry their display labels, and requiredRate is null when hidden.
		   */
		  public static class ScoreData
		  {
		    public String battingLine = null;
		    public String bowlingLine = null;
		    public String matchTitle = null;
		    public String matchStatus = null;
		    public String homeTeam = null;
		    public String awayTeam = null;
		    public String battingTeam = null;
		    public String bowlingTeam = null;
		    public String battingScore = null;
		    public String bowlingScore = null;
		    public String overs = null;
		    public String runRate = null;
		    public String requiredRate = null;
		    public String[] lastBalls = null;
		    public PlayerEntry[] batters = null;
		    public BowlerRow[] bowlers = null;
		  }


}
