package unnamed;

// Affine transform in fixed point (identity scale is 65536).
// Maps points via linear transform + translation:
//   out.x = (a * x + c * y) + tx
//   out.y = (b * x + d * y) + ty
public final class Transform {

    /**
     * scaleX and scaleY are a and d in the formulas above; shearY is b and shearX is c.
     */
    public int scaleX = 65536;
    public int shearY;
    public int shearX;
    public int scaleY = 65536;
    public int translateX;
    public int translateY;

    public Transform() {
    }

    public Transform(Transform src) {
        this.scaleX = src.scaleX;
        this.shearY = src.shearY;
        this.shearX = src.shearX;
        this.scaleY = src.scaleY;
        this.translateX = src.translateX;
        this.translateY = src.translateY;
    }

    // Concatenates inputTransform after this transform, in place
    public final void concat(Transform inputTransform) {
        // The result maps p to inputTransform(this(p)), so this translation is scaled by
        // inputTransform but inputTransform's is not.
        int b = 0;
        int c = 0;
        int a = FixedMath.mul(this.scaleX, inputTransform.scaleX);
        int d = FixedMath.mul(this.scaleY, inputTransform.scaleY);
        int tx = FixedMath.mul(this.translateX, inputTransform.scaleX) + inputTransform.translateX;
        int ty = FixedMath.mul(this.translateY, inputTransform.scaleY) + inputTransform.translateY;

        // The branch only adds products that contain a shear, so it is skipped for
        // scale-and-translate transforms.
        if (this.shearY != 0 || this.shearX != 0 || inputTransform.shearY != 0 || inputTransform.shearX != 0) {
            a += FixedMath.mul(this.shearY, inputTransform.shearX);
            d += FixedMath.mul(this.shearX, inputTransform.shearY);
            b += FixedMath.mul(this.scaleX, inputTransform.shearY) + FixedMath.mul(this.shearY, inputTransform.scaleY);
            c += FixedMath.mul(this.shearX, inputTransform.scaleX) + FixedMath.mul(this.scaleY, inputTransform.shearX);
            tx += FixedMath.mul(this.translateY, inputTransform.shearX);
            ty += FixedMath.mul(this.translateX, inputTransform.shearY);
        }
        this.scaleX = a;
        this.shearY = b;
        this.shearX = c;
        this.scaleY = d;
        this.translateX = tx;
        this.translateY = ty;
    }

    // Resets to identity with translation only
    public final void setTranslation(int tx, int ty) {
        // Any scale or shear the transform had is dropped.
        this.scaleX = 65536;
        this.scaleY = 65536;
        this.shearX = 0;
        this.shearY = 0;
        this.translateX = tx;
        this.translateY = ty;
    }

    // In-place: applies the linear part only (no translation)
    private final void applyInPlace(IntPoint point) {
        // Translation is ignored, so the origin maps to the origin.
        int nx = FixedMath.mul(this.scaleX, point.x);
        if (this.shearX != 0) {
            nx += FixedMath.mul(this.shearX, point.y);
        }
        int ny = FixedMath.mul(this.scaleY, point.y);
        if (this.shearY != 0) {
            ny += FixedMath.mul(this.shearY, point.x);
        }
        point.x = nx;
        point.y = ny;
    }

    // Writes transformed point into pointOut
    public final void apply(IntPoint point, IntPoint pointOut) {
        int nx = FixedMath.mul(this.scaleX, point.x) + this.translateX;
        if (this.shearX != 0) {
            nx += FixedMath.mul(this.shearX, point.y);
        }
        int ny = FixedMath.mul(this.scaleY, point.y) + this.translateY;
        if (this.shearY != 0) {
            ny += FixedMath.mul(this.shearY, point.x);
        }
        // Arithmetic shift: 8 fraction bits are dropped, rounding toward negative infinity, e.g.
        // -1 stays -1.
        pointOut.x = nx >> 8;
        pointOut.y = ny >> 8;
    }

    // In-place: the whole transform, keeping the point in 24.8 fixed point
    public final void transformPoint(IntPoint point) {
        int nx = FixedMath.mul(this.scaleX, point.x) + FixedMath.mul(this.shearX, point.y) + this.translateX;
        point.y = FixedMath.mul(this.scaleY, point.y) + FixedMath.mul(this.shearY, point.x) + this.translateY;
        point.x = nx;
    }

    // The box around the four transformed corners of box
    public final BoundingBox transformBox(Bounds box) {
        BoundingBox result = new BoundingBox();
        IntPoint corner = new IntPoint();
        for (int i = 0; i < 4; i++) {
            corner.x = (i & 1) == 0 ? box.minX : box.maxX;
            corner.y = i < 2 ? box.minY : box.maxY;
            this.transformPoint(corner);
            result.include(corner);
        }
        return result;
    }

    // Computes the scale factor of the transform by probing
    // vectors of the given length along both axes.
    final int axisScale(int length) {
        IntPoint p0 = new IntPoint();
        IntPoint p1 = new IntPoint();
        IntPoint p2 = new IntPoint();
        // p0 maps to the origin since applyInPlace ignores translation, so the distances below are
        // pure axis lengths.
        p0.y = 0;
        p0.x = 0;
        // p1 = (length, 0), p2 = (0, length)
        this.applyInPlace(p0);
        p1.x = length;
        p1.y = 0;
        this.applyInPlace(p1);
        p2.x = 0;
        p2.y = length;
        this.applyInPlace(p2);
        // return the larger axis distance
        return FixedMath.max(p0.distanceTo(p1), p0.distanceTo(p2));
    }
}
