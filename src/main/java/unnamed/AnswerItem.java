package unnamed;

// Message record: a full GameState snapshot and whether the answer was correct.
public final class AnswerItem extends Item2
{
    public GameState state;
    private String version;
    public boolean correct;

    AnswerItem(GameState state)
    {
        this.version = "1";

        this.correct = true;
        this.state = null;
        this.state = new GameState(state);
    }

    AnswerItem(int kind, String serialized)
    {
        this.version = "1";

        this.correct = true;
        this.state = null;
        this.kind = kind;

        char delimiter = ';'; // ',' is used inside the serialized GameState
        Tokenizer tok = new Tokenizer(serialized, delimiter);
        while(true) try {
            this.version = tok.nextToken();
            if(this.version.equals("1"))
            {
                this.id = Integer.parseInt(tok.nextToken());
                // Any value other than 1 reads as incorrect.
                this.correct = (Integer.parseInt(tok.nextToken()) == 1);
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
        // E.g. id 7 and correct give "1;7;1;" followed by the GameState text.
        return "1" + ";" + id + ";" + (correct?1:0) + ";" + state.serialize();
    }
}
