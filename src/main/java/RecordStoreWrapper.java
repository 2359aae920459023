import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper
{
    private RecordStore recordStore;
    
    public final void open(String s)
    {
        System.out.println(" open record store***************");
        try
        {
            // Passing true creates the store when it does not exist yet.
            recordStore = RecordStore.openRecordStore(s, true);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        
    }

    public final void close()
    {
        System.out.println("  close the records ");
        try
        {
            recordStore.closeRecordStore();
            return;
        }
        
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void writeRecord(String s)
    {
        System.out.println(" write records ");
        byte[] abyte0 = s.getBytes();
        try
        {
            recordStore.addRecord(abyte0, 0, abyte0.length);
            System.out.println((new StringBuffer()).append("no of records***********************").append(recordStore.getNumRecords()).toString());
            
            
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final Vector readRecords()
    {
        Object obj = null;
        Vector vector = new Vector();
        try
        {
            byte[] abyte0 = new byte[4];
            // Record ids are read as 1 to getNumRecords with no gaps.
            for(int i = 1; i <= recordStore.getNumRecords(); i++)
            {
                // The buffer only grows, so a shorter record is read with length j rather than the
                // buffer length.
                if(recordStore.getRecordSize(i) > abyte0.length)
                {
                    abyte0 = new byte[recordStore.getRecordSize(i)];
                }

                int j = recordStore.getRecord(i, abyte0, 0);
                // Bytes are decoded with the platform default encoding, matching getBytes in
                // writeRecord.
                vector.addElement(new String(abyte0, 0, j));
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        
        return vector;
    }

    public static void delete(String s)
    {
        // listRecordStores returns null when the MIDlet suite owns no stores, and then nothing is
        // deleted.
        if(RecordStore.listRecordStores() != null)
        {
            try
            {
                RecordStore.deleteRecordStore(s);
                return;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            
        }
    }
}
