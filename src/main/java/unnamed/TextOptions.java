package unnamed;

// Text lines, table cells and colors for display.
public final class TextOptions {

    public String prefix = "";
    public String suffix = "";
    public static int rowHeight;
    public String label;
    public String[] lines = null;
    public String[][] cells = null;
    public int backgroundColor = -1;
    /**
     * Opaque black in ARGB; backgroundColor -1 is 0xFFFFFFFF.
     */
    public int textColor = 0xFF000000;
    public static int firstRowY;
    public static int textX;
    public int[] rowColors = null;

    public TextOptions(String[] lines)
    {
        this.lines = lines;
    }
}
