package unnamed;

// Drawing record: a full GameState snapshot and whether it is still unread.
public final class AnswerItem extends Item2
{
    public GameState state;
    private String version;
    public boolean unread;

    AnswerItem(GameState state)
    {
        this.version = "1";

        this.unread = true;
        this.state = new GameState(state);
    }

    AnswerItem(int kind, String serialized)
    {
        this.version = "1";

        this.unread = true;
        this.state = null;
        this.kind = kind;

        char delimiter = ';'; // ',' is used inside the serialized GameState
        Tokenizer tok = new Tokenizer(serialized, delimiter);
        while(true) try {
            this.version = tok.nextToken();
            if(this.version.equals("1"))
            {
                this.id = Integer.parseInt(tok.nextToken());
                // Any value other than 1 reads as read.
                this.unread = (Integer.parseInt(tok.nextToken()) == 1);
                // The whole remaining token is one GameState, so its text must contain no ';'.
                this.state = new GameState(tok.nextToken());
            }
            break;
        }catch (IndexOutOfBoundsException e) {
            break;
        }
    }

    public final String serialize()
    {
        // E.g. id 7 and unread give "1;7;1;" followed by the GameState text.
        return "1" + ";" + id + ";" + (unread?1:0) + ";" + state.serialize();
    }
}
