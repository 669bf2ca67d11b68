package unnamed;

/**
 * One bowler row of a scorecard, kept as received strings; each starts empty so drawing never
 * meets null.
 */
public final class BowlerRow {
    /**
     * Figures stay strings, so overs such as 16.0 keep the exact text received, with no parsing.
     */
    public String name = "";
    public String overs = "";
    public String maidens = "";
    public String runs = "";
    public String wickets = "";
    public String noBalls = "";
    public String wides = "";
    public String economy = "";
    public String average = "";
    public String dotBalls = "";
}
