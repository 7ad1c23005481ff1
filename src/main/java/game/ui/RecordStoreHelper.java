/*
 * Wraps the game record store, which holds options, the saved game and the high scores in records
 * 1, 2 and 3. Each load or save moves one Persistable through a byte array into one record. An
 * empty record counts as holding no data.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreHelper {

	protected GameMidlet midlet;
	private RecordStore recordStore;

	RecordStoreHelper(GameMidlet game) {
		recordStore = null;

		this.midlet = game;
	}

	private void padRecords(int fromRecord, int toRecord)
			throws RecordStoreException {
		byte[] b = new byte[0];

		for (int i = fromRecord; i <= toRecord; ++i) {
			recordStore.addRecord(b, 0, b.length);
		}
	}

	public static final void deleteGameStore() {
		try {
			RecordStore.deleteRecordStore("game");
		} catch (Throwable e) {
		}
	}

	public final boolean openGameStore() {
		recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore("game", true);

			int numRecords = recordStore.getNumRecords();

			// getRecord and setRecord need existing ids, so a store with n below 3 records gets 4
			// - n empty ones appended; on a new store that gives ids 1 to 4.
			if (numRecords < 3)
				padRecords(numRecords, 3);
		} catch (Throwable e) {
			// Any open failure deletes the whole store, dropping all saved data; an open store
			// cannot be deleted, so it is closed first.
			closeStore();
			try {
				RecordStore.deleteRecordStore("game");
			} catch (Throwable dummy) {
			}

			return false;
		}

		return true;
	}

	public final boolean loadRecord(int id, Persistable p) {
		if (p != null && recordStore != null) {
			try {
				byte record[] = recordStore.getRecord(id);

				// Empty records, whether from padding or clearRecord, return false without calling
				// readFrom.
				if (record != null && record.length != 0) {
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(record));

					p.readFrom(in);
					in.close();

					return true;
				}
			} catch (Throwable e) {
			}
		}

		return false;
	}

	public final void clearRecord(int id) {
		try {
			byte[] empty = new byte[0];

			if (recordStore != null) {
				recordStore.setRecord(id, empty, 0, empty.length);
			}
		} catch (Throwable e) {
		}
	}

	public final boolean saveRecord(int id, Persistable p) {
		if (p != null && recordStore != null) {
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buf);

				p.writeTo(out);

				byte[] record = buf.toByteArray();

				recordStore.setRecord(id, record, 0, record.length);
				out.close();

				return true;
			} catch (Throwable e) {
			}
		}

		return false;
	}

	public final void closeStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable e) {
			}

			// Nulling the field makes later loads and saves return false instead of using a closed
			// store.
			recordStore = null;
		}
	}

}
