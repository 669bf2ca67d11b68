/*
 * Holds one player's profile as display-ready strings, each starting empty, which PlayerScreen
 * fills from the server stream and then draws.
 */
package unnamed;

public class PlayerData {

	public String team = "";
	public String name = "";
	public String inns = "";
	public String notOut = "";
	public String runs = "";
	public String hundreds = "";
	public String fifties = "";
	public String average = "";
	public String highScore = "";

	public String wickets = "";
	public String bowlingAverage = "";
	public String strikeRate = "";
	public String best = "";
	public String battingStyle = "";
	public String bowlingStyle = "";
}
