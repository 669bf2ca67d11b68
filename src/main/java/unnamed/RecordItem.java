/*
 * Holds the fields of one record as public, mutable state with no methods, so any code holding a
 * reference reads and changes them directly, and nothing checks their values.
 */
package unnamed;

/**
 * Plain data holder. alertCount defaults to "-1", and hasTypeCode and selected default to false.
 */
public final class RecordItem
{
    public int index;
    public String title;
    public String team1;
    public String team2;
    public String venue;
    public String genre;
    public int matchType;
    public String series;
    public String status;
    public String alertCount = "-1";
    public String path;
    public String statusLine;
    public boolean hasTypeCode = false;
    public long timestamp = 0L;
    public boolean selected = false;
    /**
     * Stays null until a caller assigns a CategoryList, so readers must check for null before
     * using it.
     */
    public CategoryList types = null;
    public String tied = null;
    public String team = null;
    public String played = null;
    public String won = null;
	public String lost = null;
	public String thumbnail = null;
	public String points = null;
    public int seriesId = 0;
    public int typeCode = 0;
    public String extra = null;   
}
