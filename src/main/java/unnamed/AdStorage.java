package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps three ad slots, records 1 to 3, in a store named "ads" followed by the store number.
 */
public final class AdStorage {
	/** Record store handle. */
	private RecordStore store;

	/**
	 * Load a stored ad.
	 * @param type Ad record number.
	 * @param url Ad store number.
	 * @return Stored ad data as string.
	 */
	public final String loadAd(int type, int url) {
		byte[] img = null;
		try {
			/* Open record store. */
			store = AppContext.getInstance().getRecordStoreHelper().openStore("ads" + url);
			// Types other than 1 to 3 leave img null, and new String(null) then throws outside the
			// try.
			switch (type) {
			case 1:
				/* Get first ad. */
				img = store.getRecord(1);
				break;
			case 2:
				/* Get second ad. */
				img = store.getRecord(2);
				break;
			case 3:
				/* Get third ad. */
				img = store.getRecord(3);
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
		return new String(img);
	}

	/**
	 * Save an ad to a record store.
	 */
	public final void saveAd(byte[] img, int url, int type) {
		try {
			/* Open record store. */
			store = AppContext.getInstance().getRecordStoreHelper().openStore("ads" + url);
			// setRecord needs the record id to exist already; loadAd creates ids 1 to 3 on first
			// failure.
			switch (type) {
			case 1:
				/* Set first ad. */
				store.setRecord(1, img, 0, img.length);
				break;
			case 2:
				/* Set second ad. */
				store.setRecord(2, img, 0, img.length);
				break;
			case 3:
				/* Set third ad. */
				store.setRecord(3, img, 0, img.length);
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
