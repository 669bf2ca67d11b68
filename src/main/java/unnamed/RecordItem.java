package unnamed;

/**
 * Plain data holder. parentId defaults to "-1", and enabled and selected default to false.
 */
public final class RecordItem
{
    public int index;
    public String title;
    public String artist;
    public String album;
    public String author;
    public String genre;
    public int trackNumber;
    public String year;
    public String comment;
    public String parentId = "-1";
    public String path;
    public String url;
    public boolean enabled = false;
    public long timestamp = 0L;
    public boolean selected = false;
    public CategoryList parent = null;
    public String keyword = null;
    public String subtitle = null;
    public String location = null;
    public String summary = null;
	public String category = null;
	public String thumbnail = null;
	public String mimeType = null;
    public int width = 0;
    public int height = 0;
    public String extra = null;   
}
