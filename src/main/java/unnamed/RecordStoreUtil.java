/*
 * Wraps MIDP record stores in static helpers that open a store by name, do one operation and close
 * it. openStore puts the opened handle, or null on failure, in the shared static store field, and
 * closeStore closes whatever that field holds, so error paths close the store opened last.
 * loadAllRecords reads every record in ascending id order, hands each to the news screen's parser
 * and publishes the id being read in currentRecordId. Failures are printed and turned into 0,
 * false, null or a plain return, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil
{

    /**
     * Handle from the most recent openStore call; null after a failed open or a successful close.
     */
    public static RecordStore store = null;    
    private static RecordStore tempStore = null;
    /**
     * Sorted record ids from the last loadAllRecords that found records.
     */
    public static int[] recordIds = null;
    public static int currentRecordId = 1;
    private static RecordStore openStore(String path)
    {
        try
        {
            // The true flag creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(path, true);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
            store = null;
        }
        // On failure returns null, never an older handle.
        return store;
    }

    public static void deleteStore(String szStoreName)
    {
        try
        {
            // Failures, such as a store that does not exist or is still open, are ignored.
            RecordStore.deleteRecordStore(szStoreName);
        }
        catch (RecordStoreException e)
        {
        }
    }

    public static void closeStore()
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
                // Cleared only after a successful close, so a failed close keeps the handle.
                store = null;
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static int addRecord(byte[] data, String path)
    {
        int id = 0;
        try
        {
            tempStore = openStore(path);
            // MIDP record ids start at 1, so a result of 0 means the add failed, including when
            // the store could not be opened and tempStore is null.
            id = tempStore.addRecord(data, 0, data.length);
      tempStore.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      closeStore();
    }
    return id;
  }

  public static void updateRecord(String szStore, int index, byte[] data)
  {
    try
    {
      tempStore = openStore(szStore);      
      // Replaces the contents of an existing record id; an unknown id or a failed open is printed
      // and swallowed.
      tempStore.setRecord(index, data, 0, data.length);
      tempStore.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      closeStore();
    }
  }

  public static ByteArrayInputStream getRecordStream(String szStore, int index)
  {
    // The store is left open here; null is returned on any failure, including a failed open.
    tempStore = openStore(szStore);      
    try
    {      
      return new ByteArrayInputStream(tempStore.getRecord(index));      
    }catch(Exception e)
    {
      return null;
    }
  }
    
  public static boolean hasRecords( String szStore )
  {    
    try
    {
      RecordStore store = openStore(szStore);
      // With no filter and no comparator the enumeration covers every record in no set order.
      RecordEnumeration recEnum = store.enumerateRecords(null, null, false);
      if( !recEnum.hasNextElement() )
      {        
    closeStore();
        return false;
      }
    closeStore();
    return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      closeStore();
      return false;
    }
    
  }
  
  /**
   * Loads every record of the store into the news screen (NewsScreen.readNewsItem), in
   * ascending record id order.
   */
  public static void loadAllRecords( String szStore )
  {
    ByteArrayInputStream stream;
    try
    {
      RecordStore store = openStore(szStore);
      RecordEnumeration recEnum = store.enumerateRecords(null, null, false);      
      if( !recEnum.hasNextElement() )
      {        
        closeStore();
        return;
      }
      recordIds = null;
      recordIds = new int[recEnum.numRecords()];
      for( int i=0; i < recordIds.length; i++ )
      {
        recordIds[i] = recEnum.nextRecordId();
      }
      // Sorting is needed because the enumeration order is unspecified.
      recordIds = sortIds(recordIds);
      for( int i=0; i < recordIds.length; i++ )
      {
        // Exposed so that readNewsItem can tell which record it is reading.
        currentRecordId = recordIds[i];
        stream = new ByteArrayInputStream(store.getRecord(recordIds[i]));      
        AppContext.getInstance().getNewsScreen().readNewsItem(stream );
        // Each record's stream is dropped before the next is read, so a collection between records
        // keeps memory use low.
        Runtime.getRuntime().gc();
      }      
    closeStore();      
    }
    catch (Exception e)
    {
      e.printStackTrace();
      closeStore();
    }
    
  }
  
  // Insertion sort, ascending
  private static int[] sortIds( int ids[] )
  {
    int x, i;
    for (i = 1; i < ids.length; i++)
    {
      x = ids[i];
      int j = i;
      // Shifts larger ids right until x's slot is found; e.g. 5, 2, 9 becomes 2, 5, 9, sorted in
      // place in the same array.
      while ((j > 0) && (ids[j - 1] >= x))
      {
        ids[j] = ids[j - 1];
        j--;
      }
      ids[j] = x;
    }
    return ids;
  }

}
