package unnamed;

/**
 * A layer that fills a line of text: the font's glyph outlines (font units, y up) are laid out
 * from the position (24.8, on the baseline), scaled to the font size (24.8 pixels).
 */
public class TextLayer extends Layer {
    public boolean antialias;
    private IntPoint position = new IntPoint();
    private char[] text;

    public void setFont(Font font) {
        vectorFont = font;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public void setPosition(IntPoint position) {
        this.position.x = position.x;
        this.position.y = position.y;
    }

    public void setText(char[] chars, int offset, int length) {
        text = new char[length];
        System.arraycopy(chars, offset, text, 0, length);
    }

    public void render(RenderLayer target) {
        Font font = getFont();
        if (font == null || text == null) {
            return;
        }
        SpanBuffer path = new SpanBuffer(20);
        int advance = 0;
        for (int i = 0; i < text.length; i++) {
            Glyph glyph = (Glyph) font.attributes.get(new Integer(text[i]));
            if (glyph == null) {
                continue;
            }
            for (int k = 0; glyph.outline != null && k < glyph.outline.count; k++) {
                path.add(position.x + (glyph.outline.xs[k] + advance) * fontSize / font.height,
                         position.y - glyph.outline.ys[k] * fontSize / font.height,
                         glyph.outline.weights[k]);
            }
            advance += glyph.advance;
        }
        this.path = path;
        boundsScratch = path.getBounds();
        applyState(target);
    }
}
