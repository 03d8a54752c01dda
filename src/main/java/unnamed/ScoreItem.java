/*
 * Setup record stored as comma-separated text. The user name and both formats live in static
 * fields, so parsing any record overwrites the values that every ScoreItem shares.
 */
package unnamed;

// Setup record: the user's name, date format, time format and streak.
public final class ScoreItem extends Item2
{
    private static short streak = 0;
    public static short timeFormat = 0;
    public static short dateFormat = 0;
    public static String userName = "";
    private String version = "1";

    public ScoreItem()
    {
    }

    ScoreItem(int kind, String buffer)
    {
        this.kind = kind;
        Tokenizer tok = new Tokenizer(buffer, ',');
        
        // Cleared first, so a short or unknown-version record leaves these defaults rather than
        // the previous record's values.
        userName = "";
        streak = 0;
        timeFormat = 0;
        dateFormat = 0;
        while(true) try {
            this.version = tok.nextToken();
            if(this.version.equals("1")) {
                this.id = Integer.parseInt(tok.nextToken());
                userName = tok.nextToken();
                dateFormat = Short.parseShort(tok.nextToken());
                timeFormat = Short.parseShort(tok.nextToken());
                streak = Short.parseShort(tok.nextToken());
            }
            break;
        } catch (IndexOutOfBoundsException e) {
            break;
        }
    }

    /**
     * The field order matches the parsing constructor: version, id, name, date format, time
     * format, streak.
     */
    public final String serialize()
    {
        // userName must contain no ','.
        return "1" + "," + id + "," + userName + "," + dateFormat + "," + timeFormat + "," + streak;
    }
}
