package unnamed;

import java.util.Vector;

// The dirty regions collected for a scene, and the bitmap the scene is drawn into.
public final class BoundsList {
    private Vector regions = new Vector();
    public Bitmap bitmap;

    public final void add(Bounds region) {
        regions.addElement(region);
    }

    // A new bitmap starts with no dirty regions.
    public final void bind(Bitmap bitmap) {
        this.bitmap = bitmap;
        regions.removeAllElements();
    }

    public final int[] pixels() {
        return bitmap.pixels;
    }
}
