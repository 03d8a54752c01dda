package unnamed;

// Item list whose records are AnswerItem entries.
public final class AnswerList extends ItemList
{
    public AnswerList(String storeName, int capacity)
    {
        super(storeName, capacity);
    }

    /**
     * Each kind and content pair is parsed by the AnswerItem constructor.
     */
    protected final Item2 createItem(int kind, String content)
    {
        return new AnswerItem(kind, content);
    }
}
