package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads a reply body that the server deflated as a zlib stream, inflating it as it is read.
 */
public final class InflatingInputStream extends InflaterInputStream {

    public InflatingInputStream(InputStream in) throws IOException {
        super(in);
    }
}
