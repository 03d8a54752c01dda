package unnamed;

/**
 * A pixel buffer that layers are rendered on, through its rasterizer and transform. clipBounds
 * is the region in pixels that was drawn on, the whole buffer after reset.
 */
public abstract class RenderLayer {
    public Rasterizer rasterizer = new Rasterizer();
    public Transform transform = new Transform();
    public boolean dirty;
    public BoundingBox clipBounds;
    public boolean refresh;
    public int width, height;

    public void setBuffer(PixelBuffer buffer) {
        rasterizer.buffer = buffer;
        width = buffer.width;
        height = buffer.height;
        clipBounds = new BoundingBox(0, 0, width, height);
    }

    public final int[] getPixels() {
        return rasterizer.buffer.pixels;
    }

    // Back to the identity transform and the whole buffer.
    public void reset() {
        transform = new Transform();
        clipBounds = new BoundingBox(0, 0, width, height);
        dirty = false;
    }

    // Makes clipBounds transparent.
    public void clear() {
        rasterizer.buffer.fillRect(0, clipBounds);
    }
}
