package unnamed;

import java.util.Vector;

/**
 * Growable list of objects; size is kept as a public field so callers read it without a call.
 */
public final class CategoryList {

    public int size = 0;
    private final Vector elements = new Vector();

    public final void add(Object element) {
        elements.addElement(element);
        // Read back from the vector after every add, so size always equals the element count.
        size = elements.size();
    }

    public final Object get(int index) {
        return elements.elementAt(index);
    }

    public final void clear() {
        elements.removeAllElements();
        size = 0;
    }
}
