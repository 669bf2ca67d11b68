package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Wraps MIDP record stores by name; every call reopens the store and stores the handle in a shared
 * field, so one instance is not safe for overlapping calls.
 */
public final class RecordStoreHelper {
	/** Record Store handle. */
	private RecordStore store = null;
	/** Records ids. */
	public int[] recordIds = null;

	/**
	 * Open a record store with the given name.
	 * @param name Record Store name.
	 * @return RecordStore
	 */
	public final RecordStore openStore(String name) {
		try {
			// The true flag creates the store when missing; on failure null is returned.
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			store = null;
		}
		return store;
	}

	/**
	 * Deletes a record store.
	 * @param name Record Store name.
	 */
	public final void deleteStore(String name) {
		try {
			// Records are deleted one by one before the store itself is removed; any exception
			// stops the sequence silently.
			/* Delete all record store records. */
			if (!this.isEmpty(name)) {
				int[] ids = this.listRecordIds(name);
				// listRecordIds returns null for an empty store, which the isEmpty check above
				// guards against.
				// The ids are taken first, as both calls close the store they open.
				store = this.openStore(name);
				for (int i = 0; i < ids.length; i++) {
					store.deleteRecord(ids[i]);
				}
				store.closeRecordStore();
			}
			/* Delete record store. */
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	/**
	 * Close the given record store handle.
	 * @param store RecordStore handle.
	 */
	public static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Add a new record to the end of a record store with the given name.
	 * @param arr Record array.
	 * @param name Record Store name.
	 * @return Record id.
	 */
	public final int addRecord(byte[] arr, String name) {
		// Stays 0 if opening or adding fails, so callers see 0 rather than an exception.
		int recordId = 0;
		try {
			store = openStore(name);
			recordId = store.addRecord(arr, 0, arr.length);
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
		}
		return recordId;
	}

	/**
	 * Delete a record from a record store with the given name and record id.
	 * @param name Record Store name.
	 * @param recordId Record id.
	 */
	public final void deleteRecord(String name, int recordId) {
		try {
			store = openStore(name);
			store.deleteRecord(recordId);
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
		}
	}

	/**
	 * Get a record from a record store with the given name and record id.
	 * @param name Record Store name.
	 * @param recordId Record id.
	 * @return Record data.
	 */
	public final byte[] getRecord(String name, int recordId) {
		// Returns null when the store cannot be opened or the id does not exist.
		byte[] arr = null;
		try {
			store = openStore(name);
			arr = store.getRecord(recordId);
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
		}
		return arr;
	}

	/**
	 * Checks if a given record store is empty.
	 * @param name Record Store name.
	 * @return true if the given record store is empty;
	 */
	public final boolean isEmpty(String name) {
		try {
			store = openStore(name);
			RecordEnumeration rle;
			if ((rle = store.enumerateRecords(null, null, false))
					.hasNextElement()) {
				closeStore(store);
				return false;
			}
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
		}
		// Also returns true when opening or enumerating fails, so an unreadable store looks empty.
		return true;
	}

	/**
	 * Builds a list of all the record ids in the given record store.
	 * @param name Record Store name.
	 * @return Record ids array, or null if the store is empty.
	 */
	public final int[] listRecordIds(String name) {
		// The result is kept in the public recordIds field as well as returned.
		try {
			store = openStore(name);
			RecordEnumeration rle;
			if ((rle = store.enumerateRecords(null, null, false))
					.hasNextElement()) {
				recordIds = null;
				recordIds = new int[rle.numRecords()];
				for (int i = 0; i < recordIds.length; i++) {
					recordIds[i] = rle.nextRecordId();
				}
				recordIds = sortIds(recordIds);
				closeStore(store);
				return recordIds;
			}
			closeStore(store);
			return null;
		} catch (Exception e) {
			closeStore(store);
			recordIds = null;
		}
		// Reached only after an exception; returns null, as for an empty store.
		return recordIds;
	}

	/**
	 * Sort array of int values.
	 * @param ids Array of int values.
	 * @return original array with order now sorted.
	 */
	private static int[] sortIds(int[] ids) {
		// Insertion sort in place, ascending; for example {5, 2, 9} becomes {2, 5, 9}. An empty or
		// one-element array is returned unchanged.
		for (int i = 1; i < ids.length; i++) {
			int key = ids[i];
			int j = i;
			while (j > 0 && ids[j - 1] >= key) {
				ids[j] = ids[j - 1];
				j = j - 1;
			}
			ids[j] = key;
		}
		return ids;
	}

	/**
	 * Gets all RecordStore names currently located on the phone.
	 * @return Record Store names.
	 */
	public static String[] listStores() {
		return RecordStore.listRecordStores();
	}
}
