package unnamed;

import MG.MathGraph;

// Item list holding the one setup record.
public final class SetupStore extends ItemList
{
    public SetupStore(String storeName)
    {
        super(storeName, MathGraph.MAX_SETUP_RMS_SIZE);
    }

    protected final Item2 createItem(int kind, String content)
    {
        return new ScoreItem(kind, content);
    }
}
