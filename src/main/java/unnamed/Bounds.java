/*
 * Integer axis-aligned box that starts empty and grows by union with other boxes or by taking in
 * points. Emptiness is marked by Integer.MIN_VALUE in minX; the no-argument constructor and reset
 * put that value in all four fields.
 */
package unnamed;

public final class Bounds {
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public Bounds() {
        this.minX = this.minY = 0x80000000; // Integer.MIN_VALUE marks an empty box
        this.maxX = this.maxY = 0x80000000;
    }

    public Bounds(Bounds src) { // copy
        minX = src.minX;
        minY = src.minY;
        maxX = src.maxX;
        maxY = src.maxY;
    }

    /**
     * Orders each axis, so (5, 1, 2, 9) gives minX 2, maxX 5, minY 1, maxY 9.
     */
    public Bounds(int x1, int y1, int x2, int y2) {
        if (x1 < x2) {
            this.minX = x1;
            this.maxX = x2;
        } else {
            this.minX = x2;
            this.maxX = x1;
        }
        if (y1 < y2) {
            this.minY = y1;
            this.maxY = y2;
        } else {
            this.minY = y2;
            this.maxY = y1;
        }
    }

    public final void reset()
    {
        this.maxX = maxY = minX = minY = 0x80000000; 
    }

    /**
     * An empty other changes nothing, and an empty this simply copies other; otherwise each side
     * takes the outer of the two values.
     */
    public final void union(Bounds other) {
        if (!other.isEmpty()) {
            if( this.isEmpty() )
            {
                this.minX = other.minX;
                this.maxX = other.maxX;
                this.minY = other.minY;
                this.maxY = other.maxY;
                return;
            }
            this.minX = FixedMath.min(this.minX, other.minX);
            this.maxX = FixedMath.max(this.maxX, other.maxX);
            this.minY = FixedMath.min(this.minY, other.minY);
            this.maxY = FixedMath.max(this.maxY, other.maxY);
        }
    }

    /**
     * The first point makes a zero-size box. Later points move at most one side per axis, which is
     * enough because min never exceeds max.
     */
    public final void expandTo(IntPoint point) {
        if( this.isEmpty() )
        {
            minX = maxX = point.x;
            minY = maxY = point.y;
            return;
        }
        if( point.x < minX )
        {
            minX = point.x;
        }else
            if( point.x > maxX )
            {
                maxX = point.x;
            }
        if( point.y < minY )
        {
            minY = point.y;
        }else
            if( point.y > maxY )
            {
                maxY = point.y;
            }
    }

    /**
     * Only minX is tested, so the box counts as empty whatever the other fields hold.
     */
    public final boolean isEmpty() {

        if (minX == 0x80000000) {
            return true;
        }
        return false;

    }
}
