/*
 * Integer axis-aligned rectangle that uses Integer.MIN_VALUE in all four public bounds to mean
 * empty, and isEmpty detects that state from minX alone. union and include grow the box in place.
 * inflate and intersect return new boxes and leave their inputs unchanged. The four-value
 * constructor orders each axis itself, so callers may pass the corners in either order.
 */
package unnamed;

/**
 * Bounding box class.
 */
public final class BoundingBox {
    
    public BoundingBox() {
        this.maxY = this.minY = this.maxX = this.minX = Integer.MIN_VALUE;
    }

    public BoundingBox(BoundingBox b) {
        this.minX = b.minX;
        this.minY = b.minY;
        this.maxX = b.maxX;
        this.maxY = b.maxY;
   }
    
    /**
     * A reversed pair on either axis is swapped, so (10, 0, 2, 5) becomes minX 2, maxX 10, minY 0,
     * maxY 5.
     */
    public BoundingBox(int minX, int minY, int maxX, int maxY) {
        if (minX < maxX) {
            this.minX = minX;
            this.maxX = maxX;
        } else {
            this.minX = maxX;
            this.maxX = minX;
        }
        
        if (minY < maxY) {
            this.minY = minY;
            this.maxY = maxY;
        } else {
            this.minY = maxY;
            this.maxY = minY;
        }
    }
    
    public final BoundingBox inflate(int dx, int dy) {
        return new BoundingBox(minX - dx, minY - dy,
                               maxX + dx, maxY + dy);
    }
    
    public final void reset() {
        this.maxY = this.minY = this.maxX = this.minX = Integer.MIN_VALUE;
    }

    /**
     * An empty argument leaves this box unchanged. An empty receiver takes a plain copy, so the
     * MIN_VALUE sentinel never takes part in a min or max comparison.
     */
    public final void union(BoundingBox b) {
        if (!b.isEmpty()) {
            if (isEmpty()) {
                this.minX = b.minX;
                this.maxX = b.maxX;
                this.minY = b.minY;
                this.maxY = b.maxY;
            } else {
                this.minX = FixedMath.min(this.minX, b.minX);
                this.maxX = FixedMath.max(this.maxX, b.maxX);
                this.minY = FixedMath.min(this.minY, b.minY);
                this.maxY = FixedMath.max(this.maxY, b.maxY);
            }
        }
    }
    
    public final BoundingBox intersect(BoundingBox b) {
        int minX = FixedMath.max(this.minX, b.minX);
        int maxX = FixedMath.min(this.maxX, b.maxX);
        int minY = FixedMath.max(this.minY, b.minY);
        int maxY = FixedMath.min(this.maxY, b.maxY);
        // Boxes apart on an axis meet nowhere; the constructor would swap such bounds.
        if (minX > maxX || minY > maxY)
            return new BoundingBox();
        return new BoundingBox(minX, minY, maxX, maxY);
    }
    
    /**
     * The first point added to an empty box sets both bounds on each axis. After that a value can
     * only fall below min or above max, so one branch per axis is enough.
     */
    public final void include(IntPoint v) {
        if (isEmpty()) {
            this.minX = this.maxX = v.x;
            this.minY = this.maxY = v.y;
            return;
        }

        if (v.x < this.minX) this.minX = v.x; else
        if (v.x > this.maxX) this.maxX = v.x;
        
        if (v.y < this.minY) this.minY = v.y; else
        if (v.y > this.maxY) this.maxY = v.y;
    }

    public final boolean isEmpty() {
        return this.minX == Integer.MIN_VALUE;
    }
    
    /**
     * Bounds are compared inclusively, so boxes that only share an edge count as overlapping.
     */
    public final boolean overlaps(BoundingBox o) {
        return (minX <= o.maxX && o.minX <= maxX
             && minY <= o.maxY && o.minY <= maxY);
    }

    public int minX,
              maxX,
              minY,
              maxY;
}
