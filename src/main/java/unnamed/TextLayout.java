package unnamed;

import java.util.Vector;

/**
 * A group of drawables with text style settings. Font, font size and direction that are unset
 * (null or 0) come from the group this one was added to, as DefaultTextStyle sets them for the
 * whole scene.
 */
public class TextLayout implements Drawable {
    public int anchor;
    public Color color;
    public Color backgroundColor;
    public int scale; // font size in 24.8 pixels
    public int tracking;
    public int spacing;
    public int padding;
    public int alignment; // direction: 1 runs the text right from its position
    public Font baseFont;
    public int leading;
    public Transform transform;
    public boolean visible = true;
    public boolean enabled;
    public Color fillPaint; // paint of the shapes added without their own
    public int currentSpanOffset; // where the next add with index -1 goes

    private TextLayout parent;
    private Vector items = new Vector();

    /**
     * Puts item at index, replacing what is there, or at the end when index is past it. Index -1
     * uses currentSpanOffset and moves it on, so adds after a reset of the offset to 0 replace
     * the earlier items in order.
     */
    public final void add(Drawable item, int index) {
        if (index < 0)
            index = currentSpanOffset++;
        if (index < items.size())
            items.setElementAt(item, index);
        else
            items.addElement(item);
        if (item instanceof TextLayout)
            ((TextLayout) item).parent = this;
    }

    // Draws the items in order while visible and enabled.
    public void draw(Node node) {
        if (!visible || !enabled)
            return;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if ((item instanceof ShapeFill) && ((ShapeFill) item).fillPaint == null)
                ((ShapeFill) item).fill(node, fillPaint);
            else
                ((Drawable) item).draw(node);
        }
    }

    public void setFont(Font font) {
        baseFont = font;
    }

    public final Font getFont() {
        return (baseFont != null || parent == null) ? baseFont : parent.getFont();
    }

    public void setFontSize(int size) {
        scale = size;
    }

    public final int getFontSize() {
        return (scale != 0 || parent == null) ? scale : parent.getFontSize();
    }

    public final int getDirection() {
        return (alignment != 0 || parent == null) ? alignment : parent.getDirection();
    }
}
