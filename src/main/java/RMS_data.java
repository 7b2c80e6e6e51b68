/*
 * Persists small strings in MIDP record stores through one lazily created shared instance. The
 * "Time" store holds a single overwritable value, the "Key" store a value written only once, and
 * the getters return null when nothing is stored or reading fails.
 */
import javax.microedition.rms.RecordStore;

public class RMS_data {
static RMS_data rms_data = null;

	static RMS_data  getInstance()
	{
		if(rms_data == null)
		{
			rms_data = new RMS_data();
		}
		return rms_data;
	}

	public int getRecords(String nm)
	{
		RecordStore rs = null;
		int numrecs=0;
		try
		{
		// Passing true creates the store if it is absent, so a new name yields 0; any failure also
		// yields 0.
		rs = RecordStore.openRecordStore(nm,true);
		numrecs = rs.getNumRecords();
		}
		catch(Exception e)
		{
		}
		return numrecs;
		}
	public void storeData(String txt)
	{
		RecordStore rs = null;
		int numrecs=0;
		try
		{
			rs = RecordStore.openRecordStore("Time",true);
			numrecs = rs.getNumRecords();
			// Keeps one record: the first call adds it, later calls overwrite record ID 1, the ID
			// a new store gives its first record.
			if(numrecs == 0)
			{
				byte[] asString = txt.getBytes();
				rs.addRecord(asString,0,asString.length);
			}
			else
			{
			byte[] asString = txt.getBytes();
			rs.setRecord(1,asString,0,asString.length);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	public String getTime()
	{
		RecordStore rs = null;
		byte [] data = null;
		String  j = null;
		try
		{
		rs = RecordStore.openRecordStore("Time", true);
		// An empty store makes getRecord throw, which is caught and leaves null as the result.
		data = rs.getRecord(1);
		j = new String(data);
		}
		catch(Exception e)
		{
			
		}
		return j;
	}
    public void storeKey(String txt)
	{
		RecordStore rs = null;
		
		try
		{
			rs = RecordStore.openRecordStore("Key",true);
			// Writes only into an empty store, so once a key is saved later calls leave it
			// unchanged.
			if(rs.getNumRecords() == 0)
			{
				byte[] asString = txt.getBytes();
				rs.addRecord(asString,0,asString.length);
			}
		}
		catch(Exception e)
		{
			System.out.println("Key not saved");
		}
	}
    public String get_StoreKey()
    {
    	RecordStore rs = null;
		byte [] data = null;
		String  jk = null;
		try
		{
		// Returns null if no key has been stored yet.
		rs = RecordStore.openRecordStore("Key", true);
		data = rs.getRecord(1);
		jk = new String(data);
		}
		catch(Exception e)
		{}
		return jk;
    }
}
