package unnamed;

// Splits a string at one delimiter; "1,,x" gives "1", "" and "x".
public final class Tokenizer
{
    private String text;
    private char delimiter;
    private int position;

    public Tokenizer(String text, char delimiter)
    {
        this.text = text;
        this.delimiter = delimiter;
        this.position = 0;
    }

    // Throws IndexOutOfBoundsException once every token was read.
    public final String nextToken()
    {
        if (position > text.length())
            throw new IndexOutOfBoundsException("no token left");
        int end = text.indexOf(delimiter, position);
        if (end == -1)
            end = text.length();
        String token = text.substring(position, end);
        position = end + 1;
        return token;
    }
}
