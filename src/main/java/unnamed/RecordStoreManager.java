/*
 * Stores two kinds of SaveRecord in one RMS record store and tells them apart by the record's
 * first byte, so a full record and a brief record can coexist. The save methods write the tag byte
 * and then the record's fields; saveRecord then overwrites the first record whose tag matches or
 * adds a new one. The load methods fetch the first record with the right tag, skip that byte and
 * let SaveRecord.readAlt parse the rest. Each call opens the store and closes it in a finally
 * block, so no handle is kept between calls. Exceptions are caught inside every public method, and
 * a load returns null unless a SaveRecord was created.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreManager {
	/**
	 * Created lazily by getInstance; every later call returns this same instance.
	 */
	private static RecordStoreManager manager = null;

	private RecordStoreManager() {
	}

	public static RecordStoreManager getInstance() {
		if (manager == null) {
			manager = new RecordStoreManager();
		}
		return manager;
	}

	private static RecordStore openStore() throws RecordStoreException {

		// The second argument creates the store when it does not exist yet, so the first save on a
		// fresh device does not fail.
		return RecordStore.openRecordStore("Tricastmedia", true);
	}

	private static RecordEnumeration enumerate(final RecordStore store,
			final RecordFilter filter) throws RecordStoreException {
		// With no comparator and keepUpdated false, the enumeration is a snapshot in an order the
		// platform chooses, so when several records match, which one is updated or returned is not
		// fixed.
		return store.enumerateRecords(filter, null, false);
	}

	/**
	 * Adds at most one record per call: with no match the bytes are appended as a new record,
	 * otherwise they overwrite the first matching id. Example: after only saveBrief, a first
	 * saveFull finds no tag-70 record and adds one; a second saveFull overwrites it.
	 */
	private void saveRecord(final byte[] data, final RecordFilter filter) {
		RecordStore store = null;
		RecordEnumeration en = null;
		try {
			store = openStore();
			en = enumerate(store, filter);
			if (en.numRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(en.nextRecordId(), data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			closeStore(en, store);
		}
	}

	/**
	 * Returns the bytes of the first matching record, or null when nothing matches or opening or
	 * enumerating throws.
	 */
	private byte[] loadRecord(final RecordFilter filter) {
		RecordStore store = null;
		RecordEnumeration en = null;
		try {
			store = openStore();
			en = enumerate(store, filter);
			if (en.hasNextElement()) {
				return en.nextRecord();
			}
		} catch (Exception e) {
		} finally {
			closeStore(en, store);
		}
		return null;
	}

	// the first byte of each record tags its kind (70 full, 66 brief)
	public final void saveFull(final SaveRecord record) {
		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			final DataOutputStream dataStream = new DataOutputStream(stream);
			// The tag goes before the record's own fields so that a filter can classify a record
			// by reading one byte.
			dataStream.writeByte(70);
			record.write(dataStream);
			dataStream.flush();
			saveRecord(stream.toByteArray(), new RecordFilter() {
				private final RecordStoreManager manager;

				{
					manager = RecordStoreManager.this;
				}

				// An empty record makes readByte throw, which is caught and counts as no match;
				// the finally block closes both streams on every path.
				public final boolean matches(final byte[] data)
						throws IllegalArgumentException {
					final ByteArrayInputStream stream = new ByteArrayInputStream(
							data);
					final DataInputStream dataStream = new DataInputStream(
							stream);
					try {
						if (dataStream.readByte() == 70) {
							return true;
						}
						return false;
					} catch (Exception e) {
						return false;
					} finally {
						closeFromFilter(manager, dataStream);
						closeFromFilter(manager, stream);
					}
				}
			});
			dataStream.close();
			stream.close();
		} catch (Exception e) {
		}
	}

	public final void saveBrief(final SaveRecord record) {
		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			final DataOutputStream dataStream = new DataOutputStream(stream);
			dataStream.writeByte(66);
			record.write(dataStream);
			dataStream.flush();
			saveRecord(stream.toByteArray(), new RecordFilter() {
				private final RecordStoreManager manager;

				{
					manager = RecordStoreManager.this;
				}

				public final boolean matches(final byte[] data)
						throws IllegalArgumentException {
					final ByteArrayInputStream stream = new ByteArrayInputStream(
							data);
					final DataInputStream dataStream = new DataInputStream(
							stream);
					try {
						if (dataStream.readByte() == 66) {
							return true;
						}
						return false;
					} catch (Exception e) {
						return false;
					} finally {
						closeFromFilter(manager, dataStream);
						closeFromFilter(manager, stream);
					}
				}
			});
			dataStream.close();
			stream.close();
		} catch (Exception e) {
		}
	}

	public final SaveRecord loadFull() {
		SaveRecord record = null;
		try {
			byte[] data = loadRecord(new RecordFilter() {
				private final RecordStoreManager manager;

				{
					manager = RecordStoreManager.this;
				}

				public final boolean matches(final byte[] data)
						throws IllegalArgumentException {
					final ByteArrayInputStream stream = new ByteArrayInputStream(
							data);
					final DataInputStream dataStream = new DataInputStream(
							stream);
					try {
						if (dataStream.readByte() == 70) {
							return true;
						}
						return false;
					} catch (Exception e) {
						return false;
					} finally {
						closeFromFilter(manager, dataStream);
						closeFromFilter(manager, stream);
					}
				}
			});
			final ByteArrayInputStream stream = new ByteArrayInputStream(data);
			final DataInputStream dataStream = new DataInputStream(stream);
			// Skips the tag byte that the filter already checked, leaving the stream at the
			// record's fields for readAlt.
			dataStream.readByte();
			record = new SaveRecord();
			record.readAlt(dataStream);
			dataStream.close();
			stream.close();
		} catch (Exception e) {
		}
		return record;
	}

	public final SaveRecord loadBrief() {
		SaveRecord record = null;
		try {
			byte[] data = loadRecord(new RecordFilter() {
				private final RecordStoreManager manager;

				{
					manager = RecordStoreManager.this;
				}

				public final boolean matches(final byte[] data)
						throws IllegalArgumentException {
					final ByteArrayInputStream stream = new ByteArrayInputStream(
							data);
					final DataInputStream dataStream = new DataInputStream(
							stream);
					try {
						if (dataStream.readByte() == 66) {
							return true;
						}
						return false;
					} catch (Exception e) {
						return false;
					} finally {
						closeFromFilter(manager, dataStream);
						closeFromFilter(manager, stream);
					}
				}
			});
			final ByteArrayInputStream stream = new ByteArrayInputStream(data);
			final DataInputStream dataStream = new DataInputStream(stream);
			dataStream.readByte();
			record = new SaveRecord();
			record.readAlt(dataStream);
			dataStream.close();
			stream.close();
		} catch (Exception e) {
		}
		return record;
	}

	/**
	 * Destroys the enumeration before closing the store it came from; errors from either are
	 * ignored, so the callers' finally blocks cannot throw.
	 */
	private static void closeStore(final RecordEnumeration en,
			final RecordStore store) {
		try {
			if (en != null) {
				en.destroy();
			}
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	private static void closeQuietly(final InputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The owner argument is unused; this only delegates to closeQuietly.
	 */
	public static void closeFromFilter(final RecordStoreManager owner,
			final InputStream stream) {
		closeQuietly(stream);
	}
}
