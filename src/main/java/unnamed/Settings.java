/*
 * Holds 33 string settings in memory and mirrors them in the RMS record store "config", slot index
 * i in record i + 1. The constructor fills the defaults and then load() takes the stored values if
 * the store has exactly 33 records; otherwise it deletes the store and rewrites it from the
 * defaults. setEntry() writes through to memory and to the store, while getEntry() reads memory
 * only.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class Settings {
    private int slotCount = 33;
    private String[] entries = null;
    private String storeName = "config";

    public Settings() {
        this.entries = new String[slotCount];
        // slot 6 defaults to "-1", every other slot to an empty string
        for (int i = 0; i < this.slotCount; ++i) {
            if (i == 6) {
                this.entries[i] = "-1";
            } else {
                this.entries[i] = "";
            }
        }
        this.load();
    }

    private void load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            // getRecord returns null for a record stored with no bytes, so a slot saved as ""
            // comes back as its default, which for slot 6 is "-1".
            if (store.getNumRecords() == this.slotCount) {
                for (int i = 1; i <= this.slotCount; ++i) {
                    byte[] record;
                    if ((record = store.getRecord(i)) != null) {
                        this.entries[i - 1] = new String(record);
                        continue;
                    }
                    if (i - 1 == 6) {
                        this.entries[i - 1] = "-1";
                        continue;
                    }
                    this.entries[i - 1] = "";
                }
            } else {
                // A store with any other count, such as one a cut-short save left, is dropped
                // first, so save() numbers the slots from record 1 again.
                Settings.closeStore(store);
                store = null;
                RecordStore.deleteRecordStore(this.storeName);
                this.save();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            Settings.closeStore(store);
        }
    }

    private void save() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            // Records are appended in slot order, so a new store gets ids 1 to 33 matching index +
            // 1.
            for (int i = 1; i <= this.slotCount; ++i) {
                byte[] data = this.entries[i - 1].getBytes();
                store.addRecord(data, 0, data.length);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            Settings.closeStore(store);
        }
    }

    /**
     * index must be 0 to 32; setRecord only replaces an existing record, so the store must already
     * hold all slots.
     */
    public final void setEntry(String value, int index) {
        RecordStore store = null;
        try {
            // Memory is updated before the write, so a failed write leaves the in-memory value
            // newer than the stored one.
            this.entries[index] = value;
            store = RecordStore.openRecordStore(this.storeName, true);
            byte[] data = value.getBytes();
            store.setRecord(index + 1, data, 0, data.length);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            Settings.closeStore(store);
        }
    }

    public final String getEntry(int index) {
        return this.entries[index];
    }

    /**
     * Errors from closing are ignored, so calling this twice or with null never throws.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ignored) {
            }
            catch (Exception ex) {
            }
        }
    }
}
