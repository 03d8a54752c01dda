package unnamed;

/**
 * What PixelBuffer.drawPrimitive fills with. Type 0 is the solid color; types 1 (linear) and 2
 * (radial) are gradients whose inverse matrix takes a pixel into gradient space, where one unit
 * is one entry of colors; types 3 (bilinear) and 4 are textures sampled from shader through
 * matrix.
 */
public final class Paint {

    // Transparent: drawing with it leaves the pixels as they are.
    public static final Paint NONE = new Paint(0);

    public int type;
    public int color;
    public Transform inverse;
    public Transform matrix;
    public int[] colors;
    public PixelBuffer shader;

    public Paint(int argb) {
        color = argb;
    }

    // The entry for a 24.8 gradient-space point, taken along x.
    public final int linearIndex(int x, int y) {
        return clampIndex(x >> 8);
    }

    // The entry for a 24.8 gradient-space point, taken by its distance from the origin.
    public final int radialIndex(int x, int y) {
        return clampIndex(FixedMath.distance(x, y) >> 8);
    }

    private int clampIndex(int index) {
        return FixedMath.min(FixedMath.max(index, 0), colors.length - 1);
    }
}
