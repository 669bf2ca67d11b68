package unnamed;

/**
 * Plain holder for one category row; -1 and null mean not yet read.
 */
public class CategoryItem {
	/** Category id. */
	public int id = -1;
	/** View mode of the category's list. */
	public int viewMode = -1;
	/** Category label. */
	public String label = null;
}
