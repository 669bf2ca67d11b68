/*
 * Holds plain data: its three vectors start empty, so callers can append without null checks, and
 * its string fields stay null until assigned.
 */
package unnamed;

import java.util.Vector;

public final class MatchInfo {

	public Vector batters = null;
	public Vector bowlers = null;
	public Vector tableRows = null;
	public String title = null;
	public String total, wickets;
	public String wides;
	public String noBalls;
	public String overs;
	public String byes, fallOfWickets;
	public String status;
	public String legByes;
	public String group = null;

	public MatchInfo() {
		this.batters = new Vector();
		this.bowlers = new Vector();
		this.tableRows = new Vector();
	}
}
