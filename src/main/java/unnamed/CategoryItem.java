package unnamed;

/**
 * Plain holder for one category row; -1 and null mean not yet read.
 */
public class CategoryItem {
	/** Category id. */
	public int id = -1;
	/** Category code. */
	public int code = -1;
	/** Category label. */
	public String label = null;
}
