package unnamed;

// TextLayout that builds its shape geometry from the font's glyph outlines.
public final class TextRenderer extends TextLayout
{
    private ShapeFill cachedFill; // cached shape geometry, invalidated on changes
    private char[] text; // source text characters
    private IntPoint position = new IntPoint(); // position of the text
    private Font font;
    private int fontSize;
    private int lastX;
    private int lastY;


    // Rebuilds the shape geometry when the position, font or size changed:
    // glyph outlines are laid out with accumulated horizontal advance, scaled by
    // fontSize / font height with Y flipped, then translated to the position.
    // Unless the direction is 1, the text is shifted left by its total advance.
    // The shape replaces the previous one: the rebuild resets currentSpanOffset to 0, where
    // index -1 puts it.
    public final void draw(Node parentNode)
    {
        Transform fullScale;
        int i;
        int glyphCode;
        Glyph glyph;

        if(!visible) {
            return;
        }
        // lastX and lastY hold the position of the last build; the font is compared by reference.
        if ( (cachedFill == null)  ||
             (lastX != position.x)    ||
             (lastY != position.y)      ||
             (font != this.getFont())     ||
             (fontSize != this.getFontSize())
           )
        {
            int totalAdvance;

            currentSpanOffset = 0;
            lastX = position.x;
            lastY = position.y;
            font = this.getFont();
            fontSize = this.getFontSize();
            // Null or empty text leaves cachedFill null and adds nothing, so this rebuild check
            // passes again on every draw.
            if((text != null) && (text.length != 0))
            {
                int len = text.length;

                totalAdvance = 0; // accumulated x advance

                Transform fullScaleLocal = new Transform();
                fullScaleLocal.setTranslation(this.lastX, this.lastY);
                // fontSize * 256 / em height, truncated; e.g. 24 with a 2048 height gives 3.
                int glyphScale = (this.fontSize << 8) / this.font.height;
                {
                    Transform tempScale = new Transform();
                    tempScale.scaleX = glyphScale; tempScale.scaleY = - tempScale.scaleX;
                    // concat applies fullScaleLocal after the scale, so the position itself is not
                    // scaled.
                    tempScale.concat(fullScaleLocal); // scale with Y flip, then translate to the position
                    fullScale = tempScale;
                }
                SpanBuffer builder = new SpanBuffer(20);
                i = 0;
                do{
                    glyphCode = text[i];
                    // Hashtable keys must be objects; glyphs are looked up under Integer character
                    // codes.
                    Integer codeInt = new Integer(glyphCode);
                    glyph = (Glyph) font.attributes.get(codeInt);
                    // A character without a glyph adds neither points nor advance.
                    if(glyph != null )
                    {
                        if(glyph.outline != null)
                        {
                            int pointCount;
                            pointCount = glyph.outline.count;
                            for(int k = 0; k < pointCount; k++)
                                builder.add(glyph.outline.xs[k] + totalAdvance << 8, glyph.outline.ys[k] << 8, glyph.outline.weights[k]);
                        }
                        // Counted even when the outline is null, so blank glyphs still move the
                        // pen.
                        totalAdvance += glyph.advance; // accumulate horizontal advance
                    }
                    i++;
                }while( i < len );
                cachedFill = new ShapeFill();
                cachedFill.mode = 2;
                cachedFill.spanData = builder.build();

                if(this.getDirection() != 1){
                    // The position is already part of fullScale from the concat above, so reusing
                    // this transform does not lose it.
                    fullScaleLocal.setTranslation(-totalAdvance, 0);
                    // fullScale = fullScaleLocal concatenated with fullScale, written into fullScale
                    Transform src = fullScaleLocal;
                    Transform dst = fullScale;
                    {
                        // Same arithmetic as Transform.concat: the shift runs before fullScale, so
                        // -totalAdvance is multiplied by the text scale.
                        int nb = 0, nc = 0;
                        int na = FixedMath.mul(src.scaleX, dst.scaleX);
                        int nd = FixedMath.mul(src.scaleY, dst.scaleY);
                        int ntx = FixedMath.mul(src.translateX, dst.scaleX) + dst.translateX;
                        int nty = FixedMath.mul(src.translateY, dst.scaleY) + dst.translateY;
                        if (src.shearY != 0 || src.shearX != 0 || dst.shearY != 0 || dst.shearX != 0) {
                            na += FixedMath.mul(src.shearY, dst.shearX);
                            nd += FixedMath.mul(src.shearX, dst.shearY);
                            nb = FixedMath.mul(src.scaleX, dst.shearY) + FixedMath.mul(src.shearY, dst.scaleY);
                            nc = FixedMath.mul(src.shearX, dst.scaleX) + FixedMath.mul(src.scaleY, dst.shearX);
                            ntx += FixedMath.mul(src.translateY, dst.shearX);
                            nty += FixedMath.mul(src.translateX, dst.shearY);
                        }
                        dst.scaleX = na;
                        dst.shearY = nb;
                        dst.shearX = nc;
                        dst.scaleY = nd;
                        dst.translateX = ntx;
                        dst.translateY = nty;
                    }
                }
                this.cachedFill.spans = builder;
                this.cachedFill.transform = fullScale;
                this.cachedFill.filled = true;
                this.add(this.cachedFill, -1);
            }
        }
        super.draw(parentNode);
    }

    // Invalidates cached geometry and sets the text position
    public final void setPosition(IntPoint newPosition)
    {
        // Copies the coordinates, so later changes to newPosition do not move the text.
        cachedFill = null;
        position.x = newPosition.x;
        position.y = newPosition.y;
    }

    // invalidates cache
    public final void setFont(Font newFont) {
        cachedFill = null;
        super.setFont(newFont);
    }

    // Invalidates cache:
    // denotes the change of content
    public final void setText(char[] newText, int len) {
        cachedFill = null;
        // Only the first len characters are kept; a len larger than newText makes arraycopy throw.
        text = new char[len];
        System.arraycopy(newText, 0, text, 0, len); // own a copy
    }

    // Invalidates cache
    public final void setFontSize(int fontSize) {
        cachedFill = null;
        super.setFontSize(fontSize);
    }
    
}
