package unnamed;

// Glyph data: outline, horizontal advance and offset.
public final class Glyph
{
    public int advance; // horizontal pen advance
    public int offset;
    public SpanBuffer outline;

    public Glyph()
    {
        this.offset = 0;
        // The default 1024 is half of the default 2048 em height.
        this.advance = 1024;
    }
}
