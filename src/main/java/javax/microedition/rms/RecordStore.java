/*
 * Keeps records in memory, with id n stored at index n-1, and rewrites the whole file after every
 * add or set. Opening reads the file once. A missing file either throws or gives an empty store,
 * whose file appears only on the first write.
 */
package javax.microedition.rms;

import device.impl.Const;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A record store kept as one file under Const.rms_Tmp_Path: the record count, then each record's length and bytes. */
public class RecordStore {
	private File file;
	private Vector<byte[]> records = new Vector<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		// Each open builds a new object from the file, so two stores opened under one name keep
		// separate lists.
		RecordStore store = new RecordStore(new File(Const.rms_Tmp_Path, recordStoreName + ".rms"));
		if (!store.file.exists()) {
			if (!createIfNecessary) {
				throw new RecordStoreException(recordStoreName + " not found");
			}
			// Nothing is written yet; addRecord creates the file.
			return store;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try {
				// Reads a count, then each record's length and bytes. A file that ends early
				// throws EOFException, which becomes a RecordStoreException.
				for (int i = in.readInt(); i > 0; i--) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.addElement(data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return store;
	}

	public int getNumRecords() {
		return records.size();
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		// Returns a copy, so a caller that changes it cannot change the stored record.
		return record(recordId).clone();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.addElement(copy(data, offset, numBytes));
		save();
		// The new id is the new size; the first record in an empty store gets id 1.
		return records.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		// Checks the id first, throwing for any id outside 1..count.
		record(recordId);
		records.setElementAt(copy(newData, offset, numBytes), recordId - 1);
		save();
	}

	/** Records are written as they change: closing has nothing left to write. */
	public void closeRecordStore() throws RecordStoreException {
	}

	private byte[] record(int recordId) throws RecordStoreException {
		// Ids run from 1 to the record count; with 3 records, ids 0 and 4 both fail.
		if (recordId < 1 || recordId > records.size()) {
			throw new RecordStoreException("invalid record id " + recordId);
		}
		return records.elementAt(recordId - 1);
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] record = new byte[numBytes];
		// The store keeps its own array. A bad offset or length throws from arraycopy, not as a
		// RecordStoreException.
		System.arraycopy(data, offset, record, 0, numBytes);
		return record;
	}

	private void save() throws RecordStoreException {
		try {
			// Creates the folder if needed, then overwrites the file from the start. For example,
			// records of 3 and 5 bytes write 4 + (4+3) + (4+5) = 20 bytes.
			file.getParentFile().mkdirs();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (byte[] data : records) {
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
