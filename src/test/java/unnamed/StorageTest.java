package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Record writing that needs no running MIDlet. */
public class StorageTest {

    /** A record still missing a text cannot be written whole, so its writer is told, not handed part of it. */
    @Test(expected = IOException.class)
    public void writingARecordWithATextMissingFails() throws Exception {
        // A new record has none of its texts set.
        new SaveRecord().write(new DataOutputStream(new ByteArrayOutputStream()));
    }
}
