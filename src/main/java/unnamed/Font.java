package unnamed;

import java.util.Hashtable;

// Font metadata: name, em height, and glyph map.
// Fonts are registered globally and looked up by name (e.g. "Helvetica").
public final class Font
{
    private static Hashtable registry = new Hashtable(); // registered fonts
    public String name;
    public Hashtable attributes; // glyph map: character code -> Glyph
    public int height; // em height in font units

    public Font()
    {
        // Every new Font is named Helvetica unless name is changed before register.
        this.name = "Helvetica";
        this.height = 2048;
        this.attributes = new Hashtable();
    }

    // Registers a font under its name.
    public static void register(Font f)
    {
        // A second font with the same name replaces the first.
        registry.put(f.name, f); 
    }

    public static Font find(String name)
    {
        // Returns null when no font has that name.
        return (Font) registry.get(name);
    }
}
