package unnamed;

/**
 * A filled shape of the scene: its spans, through transform when one is set, are filled with
 * fillPaint into the bitmap bound to the node's bounds list, clipped to the node's limits.
 */
public final class ShapeFill implements Drawable {
    public Color fillPaint;
    public Color outlinePaint;
    public int zOrder;
    public SpanBuffer spans;
    public Bounds bounds;
    public int mode;
    public SpanBuffer spanData;
    public Transform transform;
    public boolean filled;

    public final void draw(Node node) {
        fill(node, fillPaint);
    }

    // Blends paint over each covered pixel; its alpha sets how much of the pixel it covers.
    final void fill(Node node, Color paint) {
        Bitmap target = node.boundsList.bitmap;
        if (spans == null || paint == null || target == null)
            return;
        int color = paint.value;
        int alpha = color >>> 24;
        int[] rows = spans.scan(transform);
        for (int i = 0; i < rows.length; i += 3) {
            if (rows[i] < 0 || rows[i] >= node.limitY)
                continue;
            int end = FixedMath.min(rows[i + 2], node.limitX);
            for (int x = FixedMath.max(rows[i + 1], 0); x < end; x++) {
                int offset = rows[i] * target.width + x;
                int below = target.pixels[offset];
                // A transparent pixel takes the colour as it is, alpha included.
                if (alpha == 0xFF || (below >>> 24) == 0) {
                    target.pixels[offset] = color;
                    continue;
                }
                int blended = below & 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int channel = (below >> shift) & 0xFF;
                    blended |= (channel + (((color >> shift) & 0xFF) - channel) * alpha / 255) << shift;
                }
                target.pixels[offset] = blended;
            }
        }
    }
}
