package unnamed;

// Score record: player name, points, bonus and streak.
public final class ScoreItem extends Item2
{
    /**
     * Static fields are shared by every instance, so parsing a record overwrites what all
     * instances serialize.
     */
    private static short streak = 0;
    public static short bonus = 0;
    public static short points = 0;
    public static String playerName = "";
    private String version = "1";

    public ScoreItem()
    {
    }

    ScoreItem(int kind, String buffer)
    {
        this.kind = kind;
        Tokenizer tok = new Tokenizer(buffer, ',');
        
        playerName = "";
        streak = 0;
        bonus = 0;
        points = 0;
        while(true) try {
            this.version = tok.nextToken();
            if(this.version.equals("1")) {
                this.id = Integer.parseInt(tok.nextToken());
                playerName = tok.nextToken();
                // Values outside the short range throw NumberFormatException, which is not caught.
                points = Short.parseShort(tok.nextToken());
                bonus = Short.parseShort(tok.nextToken());
                streak = Short.parseShort(tok.nextToken());
            }
            break;
        } catch (IndexOutOfBoundsException e) {
            break;
        }
    }

    public final String serialize()
    {
        // playerName must contain no ','.
        return "1" + "," + id + "," + playerName + "," + points + "," + bonus + "," + streak;
    }
}
