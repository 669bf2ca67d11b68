package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps three ad slots, records 1 to 3, in a store named "ads" followed by the match id.
 */
public final class AdStorage {
	/** Record store handle. */
	private RecordStore store;

	/**
	 * Load a stored ad.
	 * @param slot Ad record number.
	 * @param matchId Match whose store is read.
	 * @return Stored ad data as string.
	 */
	public final String loadAd(int slot, int matchId) {
		byte[] data = null;
		try {
			/* Open record store. */
			store = AppContext.getInstance().getRecordStoreHelper().openStore("ads" + matchId);
			// Slots other than 1 to 3 leave data null, and new String(null) then throws outside the
			// try.
			switch (slot) {
			case 1:
				/* Get first ad. */
				data = store.getRecord(1);
				break;
			case 2:
				/* Get second ad. */
				data = store.getRecord(2);
				break;
			case 3:
				/* Get third ad. */
				data = store.getRecord(3);
				break;
			}
			/* Close record store. */
			store.closeRecordStore();
		} catch (Exception e) {
			/* Fill record store with default records. */
			try {
				/* Default file data. */
				String defaultData = "-1";
				// A failed read is taken as an unfilled store, so three "-1" records are added to
				// create ids 1 to 3 for later setRecord calls.
				for (int i = 0; i < 3; i++) {
					store.addRecord(defaultData.getBytes(), 0, defaultData
							.getBytes().length);
				}
				/* Close record store. */
				store.closeRecordStore();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return "-1";
		}
		return new String(data);
	}

	/**
	 * Save an ad to a record store.
	 */
	public final void saveAd(byte[] data, int matchId, int slot) {
		try {
			/* Open record store. */
			store = AppContext.getInstance().getRecordStoreHelper().openStore("ads" + matchId);
			// setRecord needs the record id to exist already; loadAd creates ids 1 to 3 on first
			// failure.
			switch (slot) {
			case 1:
				/* Set first ad. */
				store.setRecord(1, data, 0, data.length);
				break;
			case 2:
				/* Set second ad. */
				store.setRecord(2, data, 0, data.length);
				break;
			case 3:
				/* Set third ad. */
				store.setRecord(3, data, 0, data.length);
				break;
			}
			/* Close record store. */
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}
}
