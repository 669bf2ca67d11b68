/*
 * Splits a trimmed line into tokens separated by spaces, returning one per nextToken call and
 * collapsing runs of spaces; after the last token every call returns null.
 */
package unnamed;

public final class LineTokenizer {

    public String text;
    private int position;
    private boolean finished = false;

    public LineTokenizer(String line) {
        this.text = line.trim();
    }

    public final String nextToken() {
        if (finished) {
            return null;
        } else {
            int index;
            // Skips consecutive spaces; trimming in the constructor means none are left at the
            // end.
            while ((index = text.indexOf(32, position)) == position) {
                position++;
            }

            if (index > -1) {
                String token = text.substring(position, index);
                position = index + 1;
                return token;
            } else {
                // An empty line yields one empty token before null.
                finished = true;
                return text.substring(position);
            }
        }
    }
}
