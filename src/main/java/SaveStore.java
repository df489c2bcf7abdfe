/*
 * Keeps one byte array per named RMS record store, always in record ID 1. saveRecord overwrites
 * that record, or adds it when the store has none. loadRecord returns the record, or null when the
 * store is empty. exists checks the store names without opening any store. Several RMS failures
 * are rethrown as a plain RecordStoreException whose message names the store and the step that
 * failed.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Utility class.
public class SaveStore
{
	/**
	* Creates the record store if not present.
	* Will overwrite any existing record.
	*/
	public static void saveRecord(byte data[], String name) throws RecordStoreException
	{
		// Try to update record.
		RecordStore recordstore		= null;
		try {
			// Passing true creates an empty store on the first save. That store has no record 1,
			// so setRecord below lands in the InvalidRecordIDException catch.
			recordstore				= RecordStore.openRecordStore(name, true);
			recordstore.setRecord(1, data, 0, data.length);
			recordstore.closeRecordStore();
		}
		// Record doesn't exist - add, to the store still open from the update.
		catch (InvalidRecordIDException e) {
			try {
				// In a store that has never held a record, addRecord assigns ID 1, so later saves
				// can overwrite it with setRecord.
				recordstore.addRecord(data, 0, data.length);
			}
			catch (RecordStoreFullException e1) {
				throw new RecordStoreException("RecordStore full trying to save " + name + "\n\n" + e1.toString());
			}
			catch (RecordStoreNotFoundException e1) {
				throw new RecordStoreException("RecordStore not found trying to save " + name + "\n\n" + e1.toString());
			}
			catch (RecordStoreNotOpenException e1) {
				throw new RecordStoreException("RecordStore not open trying to save " + name + "\n\n" + e1.toString());
			}
			finally {
				// Runs after a successful add and after a rethrow alike, so the store opened above
				// is closed in both cases.
				try { recordstore.closeRecordStore(); }
				catch (Exception e1) { e1.printStackTrace(); }
			}
		}
		catch (RecordStoreFullException e) {
			try { if (recordstore != null) recordstore.closeRecordStore(); }
			catch (Exception e1) { e1.printStackTrace(); }
			throw new RecordStoreException("RecordStore full trying to update " + name + "\n\n" + e.toString());
		}
		catch (RecordStoreNotFoundException e) {
			throw new RecordStoreException("RecordStore not found trying to update " + name + "\n\n" + e.toString());
		}
		catch (RecordStoreNotOpenException e) {
			throw new RecordStoreException("RecordStore not open trying to update " + name + "\n\n" + e.toString());
		}
	}


	public static byte[] loadRecord(String name) throws RecordStoreException
	{
		// Try to load record.
		RecordStore recordstore		= null;
		byte data[]					= null;
		try {
			// Creating the store when it is absent makes a first load return null instead of
			// failing.
			recordstore				= RecordStore.openRecordStore(name, true);
			if (recordstore.getNumRecords() > 0)
				data				= recordstore.getRecord(1);

			recordstore.closeRecordStore();
		}
		catch (RecordStoreException e) {
			try { if (recordstore != null) recordstore.closeRecordStore(); }
			catch (RecordStoreException e1) { throw e1; }
			throw e;
		}

		return data;
	}


	public static boolean exists(String name)
	{
		var rsNames = RecordStore.listRecordStores();
		if (rsNames == null) return false;

		for (var i = 0; i < rsNames.length; i++)
			if (rsNames[i].equals(name)) return true;

		return false;
	}
}
