package unnamed;

// A record kept in an ItemList: kind, RMS record id and slot index.
public abstract class Item2
{
    public int kind;
    public int id;
    public int index;

    public abstract String serialize();
}
