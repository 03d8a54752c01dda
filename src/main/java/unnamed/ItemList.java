package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A fixed number of slots kept in one RecordStore, one record per item: the item's kind, then
 * its serialized text. The slots stay packed: slots[0] to slots[count - 1] hold the items in the
 * order they were added, so the newest is slots[count - 1]. Store errors are printed and leave
 * the slots as they are.
 */
public abstract class ItemList
{
    public String storeName;
    public RecordStore recordStore;
    public Item2[] slots;
    public int count = 0;
    public int capacity;

    public ItemList(String storeName, int capacity)
    {
        this.storeName = storeName;
        this.capacity = capacity;
        this.slots = new Item2[capacity];
        try
        {
            recordStore = openStore(storeName);
            initRecords();
        }
        catch (RecordStoreException e)
        {
            System.err.println("Unable to open " + storeName + ": " + e);
        }
    }

    protected abstract Item2 createItem(int kind, String content);

    public static RecordStore openStore(String storeName) throws RecordStoreException
    {
        return RecordStore.openRecordStore(storeName, true);
    }

    /**
     * Loads the records into the slots in the order of their ids, at most capacity of them.
     */
    public final void initRecords() throws RecordStoreException
    {
        count = 0;
        for (int i = 0; i < capacity; i++)
            slots[i] = null;
        int nextId = recordStore.getNextRecordID();
        for (int id = 1; (id < nextId) && (count < capacity); id++)
        {
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(id)));
                Item2 item = createItem(in.readInt(), in.readUTF());
                item.id = id;
                item.index = count;
                slots[count++] = item;
            }
            catch (InvalidRecordIDException e) {} // a deleted record
            catch (IOException e)
            {
                System.err.println("Unreadable record " + id + " in " + storeName + ": " + e);
            }
        }
    }

    public final boolean isEmpty()
    {
        return count == 0;
    }

    public final boolean isFull()
    {
        return count >= capacity;
    }

    // The first empty slot from start on, or -1 when there is none.
    public final int findFreeSlot(int start)
    {
        for (int i = start; i < capacity; i++)
            if (slots[i] == null)
                return i;
        return -1;
    }

    // Puts the item into slot item.index and stores it as a new record.
    public final void add(Item2 item)
    {
        slots[item.index] = item;
        count++;
        addRecord(item);
    }

    // Deletes the item's record and moves the later items down one slot.
    public final void removeAt(int index)
    {
        try
        {
            recordStore.deleteRecord(slots[index].id);
        }
        catch (RecordStoreException e)
        {
            System.err.println("Unable to delete from " + storeName + ": " + e);
        }
        for (int i = index; i < count - 1; i++)
        {
            slots[i] = slots[i + 1];
            slots[i].index = i;
        }
        slots[--count] = null;
    }

    // Rewrites the record of an item whose unread flag was cleared.
    public final void markRead(int index)
    {
        saveRecord(index);
    }

    // Stores the item as a new record; its id becomes the record id.
    public final void addRecord(Item2 item)
    {
        try
        {
            item.id = recordStore.getNextRecordID();
            byte[] data = encode(item);
            recordStore.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
            System.err.println("Unable to add to " + storeName + ": " + e);
        }
    }

    // Rewrites the record of the item in slot index.
    public final void saveRecord(int index)
    {
        try
        {
            byte[] data = encode(slots[index]);
            recordStore.setRecord(slots[index].id, data, 0, data.length);
        }
        catch (Exception e)
        {
            System.err.println("Unable to save to " + storeName + ": " + e);
        }
    }

    // The number of records in the store.
    public final int getCount()
    {
        try
        {
            return recordStore.getNumRecords();
        }
        catch (RecordStoreException e)
        {
            return 0;
        }
    }

    private static byte[] encode(Item2 item) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(item.kind);
        out.writeUTF(item.serialize());
        out.close();
        return bytes.toByteArray();
    }
}
