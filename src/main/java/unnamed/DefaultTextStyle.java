package unnamed;

// Default rendering attributes for text: anchor, color, scale, tracking, leading, padding.
public final class DefaultTextStyle extends TextLayout{

    public DefaultTextStyle()
    {
        // default style values
        anchor = 2;
        color = new Color(0xFF000000);
        backgroundColor = Color.EMPTY;
        scale = 256;
        tracking = 1;
        spacing = 1;
        padding = 1024;
        alignment = 1;
        // Null unless a font named Helvetica was registered before this constructor runs.
        baseFont = Font.find("Helvetica");
        leading = 3072;
        transform = new Transform();
    }
}
