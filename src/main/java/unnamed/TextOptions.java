package unnamed;

// Text lines, table cells and colors for display.
public final class TextOptions {

    public String prefix = "";
    public String suffix = "";
    public static int defaultStyle;
    public String label;
    public String[] lines = null;
    public String[][] cells = null;
    public int backgroundColor = -1;
    /**
     * -16777216 is 0xFF000000, opaque black in ARGB; backgroundColor -1 is 0xFFFFFFFF.
     */
    public int textColor = -16777216;
    public static int defaultSizeY;
    public static int defaultSizeX;
    public int[] widths = null;

    public TextOptions(String[] lines)
    {
        this.lines = lines;
    }
}
