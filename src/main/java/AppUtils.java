import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: soft-key commands, the one-record save store and the device description.
 */
final class AppUtils {

	/**
	 * Licence allowance in days; 0 until a registration or the saved record sets it.
	 */
	static int code = 0;

	/**
	 * A forward command is OK, any other is BACK; both have priority 1.
	 */
	static Command makeCommand(String label, boolean forward) {
		return new Command(label, forward ? Command.OK : Command.BACK, 1);
	}

	/**
	 * Writes data as record 1 of the store (added on the first save, overwritten later). Null data
	 * is ignored and every store error is swallowed.
	 */
	static void saveRecord(byte[] data, String store) {
		if (data == null) return;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(store, true);
			// A new store gives its first record id 1, so the add on the first save and the set on
			// later saves address the same record.
			if (recordStore.getNumRecords() == 0) recordStore.addRecord(data, 0, data.length);
			else recordStore.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
		} finally {
			// Runs after a failed write too, so the store is not left open; close skips null,
			// which is what it gets when opening failed.
			close(recordStore);
		}
	}

	/**
	 * Record 1 of the store, or null when the store is missing, empty or unreadable.
	 */
	static byte[] loadRecord(String store) {
		RecordStore recordStore = null;
		byte[] data = null;
		try {
			// false: a missing store is not created here; openRecordStore throws, and the catch
			// returns null.
			recordStore = RecordStore.openRecordStore(store, false);
			if (recordStore.getNumRecords() > 0) data = recordStore.getRecord(1);
		} catch (Throwable e) {
			data = null;
		} finally {
			close(recordStore);
		}
		return data;
	}

	/**
	 * Platform, configuration, profiles, locale and encoding of the device; "" for a missing one.
	 */
	static String[] getDeviceInfo() {
		String[] keys = {"microedition.platform", "microedition.configuration", "microedition.profiles",
				"microedition.locale", "microedition.encoding"};
		String[] info = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String value = System.getProperty(keys[i]);
			info[i] = value == null ? "" : value;
		}
		return info;
	}

	private static void close(RecordStore recordStore) {
		if (recordStore == null) return;
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
