package unnamed;

import java.util.Vector;

/**
 * Plain data holder; the three lists start empty and never null, the strings start null.
 */
public final class MatchInfo {

	public Vector seriesList = null;
	public Vector matchList = null;
	public Vector venueList = null;
	public String title = null;
	public String date, time;
	public String teamA;
	public String teamB;
	public String result;
	public String startTime, endTime;
	public String status;
	public String venue;
	public String group = null;

	public MatchInfo() {
		this.seriesList = new Vector();
		this.matchList = new Vector();
		this.venueList = new Vector();
	}
}
