/*
 * Stores text as records in one MIDP record store kept in a field, so open must run before close,
 * writeRecord or readRecords. Every method catches exceptions and prints the stack trace instead
 * of rethrowing.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper
{
    private RecordStore recordStore;
    
    public final void open(String name)
    {
        System.out.println(" open record store***************");
        try
        {
            // The true flag creates the store if none has this name.
            recordStore = RecordStore.openRecordStore(name, true);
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

    public final void writeRecord(String text)
    {
        System.out.println(" write records ");
        // Uses the default encoding, which readRecords also uses to decode.
        byte[] data = text.getBytes();
        try
        {
            recordStore.addRecord(data, 0, data.length);
            System.out.println("no of records***********************" + recordStore.getNumRecords());
            
            
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final Vector readRecords()
    {
        Vector vector = new Vector();
        try
        {
            byte[] buffer = new byte[4];
            // Reads IDs 1 up to the record count; an exception ends the loop, but the strings read
            // so far are still returned.
            for(int i = 1; i <= recordStore.getNumRecords(); i++)
            {
                // The buffer only grows, so a shorter record is read with its own length rather
                // than the buffer length.
                if(recordStore.getRecordSize(i) > buffer.length)
                {
                    buffer = new byte[recordStore.getRecordSize(i)];
                }

                // getRecord returns the count of bytes copied, so only that part of the reused
                // buffer is decoded.
                int length = recordStore.getRecord(i, buffer, 0);
                vector.addElement(new String(buffer, 0, length));
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        
        return vector;
    }

    public static void delete(String name)
    {
        // Deletion is tried only when listRecordStores returns a non-null list.
        if(RecordStore.listRecordStores() != null)
        {
            try
            {
                RecordStore.deleteRecordStore(name);
                return;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            
        }
    }
}
