package unnamed;

/**
 * Fills a layer's path into the pixel buffer of the render layer it is drawn on. RenderContext
 * sets the state before each draw; transform takes the 24.8 path to 24.8 pixels.
 */
public final class Rasterizer {
    public Transform transform;
    public boolean supersample;
    public BoundingBox inputBounds;
    public BoundingBox clipBox; // 24.8
    public int penWidth;
    public Paint fillPaint, strokePaint;
    public int[] dashPattern;
    public int miterLimit;
    public int strokeWidth, fontSize, lineCap, lineJoin;
    public PixelBuffer buffer;

    /**
     * Fills the pixels inside path with fillPaint, within the buffer and clipBox.
     */
    public final void draw(SpanBuffer path) {
        if (path == null || fillPaint == null) {
            return;
        }
        int left = FixedMath.max(clipBox.minX >> 8, 0);
        int top = FixedMath.max(clipBox.minY >> 8, 0);
        int right = FixedMath.min((clipBox.maxX + 255) >> 8, buffer.width);
        int bottom = FixedMath.min((clipBox.maxY + 255) >> 8, buffer.height);
        int[] spans = path.scan(transform);
        for (int i = 0; i < spans.length; i += 3) {
            int row = spans[i];
            int x = FixedMath.max(spans[i + 1], left);
            int xEnd = FixedMath.min(spans[i + 2], right);
            if (row >= top && row < bottom && x < xEnd) {
                buffer.offset = row * buffer.width;
                buffer.drawPrimitive(fillPaint, 255, x, xEnd, row);
            }
        }
    }

    /**
     * Writes width (24.8) as m scales it into out, with 16 more fraction bits.
     */
    public static void scaleWidth(IntPoint out, int width, Transform m) {
        out.x = out.y = m.axisScale(width) << 16;
    }
}
