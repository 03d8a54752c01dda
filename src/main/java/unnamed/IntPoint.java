package unnamed;

/**
 * Represent a point as integers.
 */
public final class IntPoint {
    
    public int x, y;

    public IntPoint() {
        y = x = 0;
    }
    
    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Gets the distance to another point.
     */
    public final int distanceTo(IntPoint v) {
        return FixedMath.distance(v.x - x, v.y - y);
    }
}
