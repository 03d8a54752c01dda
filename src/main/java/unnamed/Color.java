package unnamed;

// ARGB color value; EMPTY is a shared color with value 0.
public final class Color {
    /**
     * One shared instance; changing its fields affects every user.
     */
    public static final Color EMPTY = new Color(0);
    public int cursor;
    public int value;

    public Color( int value ) { this.value = value; }
    
    /**
     * Clears only cursor; value is kept.
     */
    final void reset()
    {
        this.cursor = 0;
    }


}
