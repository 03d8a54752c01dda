/*
 * Growable list of integer points kept in two parallel arrays, xs and ys. size counts the slots in
 * use, and array capacity may exceed it.
 */
package unnamed;

/**
 * Holds a list of points.
 */
public final class PointList {
    
    public int size;
    public int xs[], ys[];
    public PointList(int initialSize) {
        xs = new int[initialSize];
        ys = new int[initialSize];
        size = 0;
    }
    
    public final void clear() {
        this.size = 0;
    }

    /**
     * Copies the first nPts entries into new arrays of length nPtsMax, so nPtsMax must be at least
     * nPts.
     */
    public PointList(int[] xs, int[] ys, int nPts, int nPtsMax) {
        
        // Copy the externally supplied data...
        this.size = nPts;
        this.xs = new int[nPtsMax];
        this.ys = new int[nPtsMax];
        System.arraycopy(xs, 0, this.xs, 0, this.size);
        System.arraycopy(ys, 0, this.ys, 0, this.size);
    }

    public final void add(int x, int y) { 
        ensureCapacity(1);
        this.xs[this.size] = x;
        this.ys[this.size] = y;
        this.size++;
    }
    
    /**
     * Appends a copy of the first point only when there are two or more points and the last point
     * differs from the first, so repeated calls add it only once.
     */
    public final void closeLoop() {        
        if (!isClosed() && size > 1) {
            add(xs[0], ys[0]);
        }
    }

    /**
     * Whether the last point equals the first one.
     */
    public final boolean isClosed() {
        return (size > 1 && xs[size - 1] == xs[0] && ys[size - 1] == ys[0]);
    }
    
    private void ensureCapacity(int extra) {
        if (this.size + extra > this.xs.length) {
            // Grows by at least 16 slots, so adding to a full list of 16 makes arrays of length
            // 32.
            int growth = FixedMath.max(extra, 16);
            int[] xsNew = new int[this.size + growth];
            System.arraycopy(this.xs, 0, xsNew, 0, this.size);
            this.xs = xsNew;
            int[] ysNew = new int[this.size + growth];
            System.arraycopy(this.ys, 0, ysNew, 0, this.size);
            this.ys = ysNew;
        }
    }

}
