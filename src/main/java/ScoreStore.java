/*
 * Keeps one int in a named record store at a given record id. open creates the store if needed and
 * pads it with records up to that id. readValue decodes the first four bytes big-endian, and
 * writeValue writes them with writeInt in the same order. Each call opens and closes the store
 * itself.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One int record of a record store. A record that does not exist yet is created holding 1, so a
 * fresh phone has the first level open.
 */
public final class ScoreStore {

	private final String storeName;
	private final int recordId;

	public ScoreStore(String storeName, int recordId) {
		this.storeName = storeName;
		this.recordId = recordId;
	}

	public final int readValue() throws RecordStoreException {
		RecordStore store = open();
		try {
			byte[] data = store.getRecord(recordId);
			// Big-endian, so the bytes {0,0,0,1} read as 1, matching writeInt.
			return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
		} finally {
			store.closeRecordStore();
		}
	}

	public final void writeValue(int value) throws IOException, RecordStoreException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(value);
		RecordStore store = open();
		try {
			store.setRecord(recordId, bytes.toByteArray(), 0, 4);
		} finally {
			store.closeRecordStore();
		}
	}

	private RecordStore open() throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		byte[] first = { 0, 0, 0, 1 };
		// Record ids are handed out from 1. For id 2 on a new store, this adds ids 1 and 2, each
		// holding 1, and stops when the next id is 3.
		while (store.getNextRecordID() <= recordId) {
			store.addRecord(first, 0, first.length);
		}
		return store;
	}
}
