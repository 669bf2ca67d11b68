/*
 * Offers a two-row choice between the home and away squads. setTeams must run before render or key
 * handling, because both read squadLabels. UP and DOWN move selectedIndex. FIRE or the select
 * command passes the chosen team to the squad screen and starts Scheduler.fetchSquad. Back leaves
 * for the graph menu when forWagonWheels is set, otherwise for returnScreen with its fetch
 * restarted. reset then clears the team data.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lets the user choose the home or away squad. The chosen team's squad is requested through
 * Scheduler.fetchSquad.
 */
public final class TeamSelectScreen
  extends Screen
{

  /** Name of the home team. */
  private String homeTeam=null;
  /** Name of the away team. */
  private String awayTeam=null;
  /** Team selection labels. */
  private String[] squadLabels=null;
  /** The selected index. */
  private int selectedIndex=0;

  /**
   * When true, back goes to the graph menu, and the flag is cleared there.
   */
  public boolean forWagonWheels=false;

  /**
   * Matched by class on back; with no match, nothing is shown but reset still runs.
   */
  public Screen returnScreen = null;

  public final void setTeams(String home, String away){
   homeTeam = home;
   awayTeam = away;
   // The array order fixes index 0 as home and index 1 as away, which confirmSelection relies on.
   squadLabels=new String[]{
        homeTeam+" Squad",
        awayTeam+" Squad"};
  }



  public final void handleCommand(ScreenCommand command)
  {

    // Does the same as pressing FIRE.
    if(command==AppContext.getInstance().selectCommand){
       confirmSelection();
       return;
    }else if(command==AppContext.getInstance().backCommand){

      // When the squads were opened for wagon wheels, back returns to the graph menu instead of
      // the stored return screen.
      if( AppContext.getInstance().getTeamSelectScreen().forWagonWheels){
        AppContext.getInstance().getTeamSelectScreen().forWagonWheels = false;
        AppContext.getInstance().canvas.show(AppContext.getInstance().getGraphMenu(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        reset();
        return;  
      }

      // Return to the screen that opened this one.
      if(returnScreen.getClass().isInstance(new PageState())){
        // Before the page state is shown again, the ticker is stopped, hasLoadedData is cleared
        // and its pager is dropped, so it reloads from the restarted live update.
        AppContext.getInstance().tickerAnimator.stop();
        AppContext.hasLoadedData = false;
        AppContext.getInstance().getPageState().needsRedraw=true;
        AppContext.getInstance().getPageState().pager = null;
        Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(),LiveMatchesScreen.matchId,3000);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      }else if(returnScreen.getClass().isInstance(new MatchMenuScreen())){
        AppContext.getInstance().getMatchMenuScreen().needsRedraw=true;
        AppContext.getInstance().getMatchMenuScreen().pager=null;
        Scheduler.fetchCommentary(AppContext.getInstance().getMatchMenuScreen(),LiveMatchesScreen.matchId,3000);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchMenuScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      }
      reset();
      return;
     

    }
    // Any other command is passed on to the canvas.
    AppContext.getInstance().canvas.handleCommand(command);
  }


  public final Image render(Graphics g)
  {
    // The ticker animator is cleared on every render, even when nothing is redrawn.
    AppContext.getInstance().tickerAnimator.stop();

    if(needsRedraw)
    {
      g.setColor(0xFFFFFF);
      g.fillRect(0,0,getContentWidth(),getContentHeight());

      int dy=0;
      // Rows stack from the top, each advancing by its image height plus 1 px. Only the selected
      // row uses the bold bitmap font and the selected image.
      for(int i=0;i<squadLabels.length;i++)
      {
        if(i==selectedIndex)
        {
          BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();

          g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(),0,dy,0);
          // Text is centred in the image height: for a 20 px image and a 12 px line height, the
          // offset is (20 - 12) / 2 + 1 = 5.
          TextUtil.drawText(squadLabels[i], 5,dy+(AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight()-BitmapFont.activeFont.lineHeight)/2+1,g);
          dy+=AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight()+1;
        }
        else
        {
          BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
          g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(),0,dy,0);
          // Unselected rows are also centred against the selected image's height.
          TextUtil.drawText(squadLabels[i], 5,dy+(AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight()-BitmapFont.activeFont.lineHeight)/2+1,g);
          dy+=AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight()+1;
        }
      }
      needsRedraw=false;
    }
    return(AppContext.getInstance().canvas.backBuffer);
  }




  public final void handleKey(int keycode)
  {
    if(!AppContext.getInstance().canvas.menuOpen)
    {
     // Keys are ignored while a network request runs, and also while a redraw is still pending, so
     // presses before the repaint are dropped.
     if(AppContext.getInstance().getNetwork().running)
     {
      return;
     }
      if(!needsRedraw)
      {
        switch(super.display.getGameAction(keycode))
        {
          case Canvas.UP:
            if(selectedIndex>0)
            {
              selectedIndex--;
              needsRedraw=true;
              super.display.refresh();
            }
          break;
          case Canvas.DOWN:
            // The upper bound is the last label, index 1.
            if(selectedIndex<squadLabels.length-1)
            {
              selectedIndex++;
              needsRedraw=true;
              super.display.refresh();
            }
          break;
          case Canvas.FIRE:
            confirmSelection();
          break;
        }
      }
    }
  }



  public final void activate()
  {
    AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand,AppContext.getInstance().backCommand,true);    
  }

  public final void paint(Graphics g)
  {}

  public final void handleKeyReleased(int keycode)
  {}



  private void confirmSelection()
  {
	  // Any index other than 0 or 1 does nothing.
	  if(selectedIndex==0){
		  AppContext.getInstance().getSquadScreen().team= homeTeam;
		  Scheduler.fetchSquad(AppContext.getInstance().getSquadScreen(),homeTeam,LiveMatchesScreen.matchId);
	  } else if(selectedIndex==1)
      {
		  AppContext.getInstance().getSquadScreen().team= awayTeam;
		  Scheduler.fetchSquad(AppContext.getInstance().getSquadScreen(),awayTeam,LiveMatchesScreen.matchId);
      }
  }

  /**
   * Drops the team data and AppContext's reference to this screen (cricketTeamSelect) so that
   * the next opening starts empty.
   */
  private void reset(){
    AppContext.getInstance().cricketTeamSelect=null;
    homeTeam=null;
    awayTeam=null;
    squadLabels=null;
    Runtime.getRuntime().gc();
    System.gc();
  }


}
