package unnamed;

/**
 * One batter row of a scorecard or one squad entry, kept as received strings; each starts empty so
 * drawing never meets null.
 */
public final class PlayerEntry {
    /**
     * The id is text like every other field, so an id such as -1 needs no parsing.
     */
    public String playerId = "";
    public String name = "";
    public String status = "";
    public String runs = "";
    public String balls = "";
    public String fours = "";
    public String sixes = "";
    public String strikeRate = "";
}
