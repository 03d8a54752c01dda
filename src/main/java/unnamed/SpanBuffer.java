package unnamed;

/**
 * A polygon path in 24.8 fixed point: count points in xs and ys, each with a weight. Weight 1
 * starts a new contour (the first point always does); any other weight continues the contour.
 * Every contour is closed back to its first point. scan() turns the path into pixel spans with
 * the even-odd rule, sampling pixel centres.
 */
public final class SpanBuffer {
    public int count;
    public int[] xs;
    public int[] ys;
    public int[] weights;

    public SpanBuffer(int capacity) {
        xs = new int[capacity];
        ys = new int[capacity];
        weights = new int[capacity];
    }

    public final void add(int x, int y, int weight) {
        if (count == xs.length) {
            xs = resized(xs, count * 2 + 4);
            ys = resized(ys, count * 2 + 4);
            weights = resized(weights, count * 2 + 4);
        }
        xs[count] = x;
        ys[count] = y;
        weights[count] = weight;
        count++;
    }

    // Contours close by themselves, so the finished path is this one.
    public final SpanBuffer build() {
        return this;
    }

    public final void reset() {
        count = 0;
    }

    // The rectangle with corners (x1, y1) and (x2, y2).
    public static SpanBuffer rect(int x1, int y1, int x2, int y2) {
        SpanBuffer path = new SpanBuffer(4);
        path.add(x1, y1, 1);
        path.add(x2, y1, 2);
        path.add(x2, y2, 2);
        path.add(x1, y2, 2);
        return path;
    }

    // The rectangle at (x, y) of the given width and height.
    public static SpanBuffer clip(int x, int y, int width, int height) {
        return rect(x, y, x + width, y + height);
    }

    public final Bounds getBounds() {
        Bounds bounds = new Bounds();
        for (int i = 0; i < count; i++) {
            bounds.expandTo(new IntPoint(xs[i], ys[i]));
        }
        return bounds;
    }

    /**
     * The pixels inside the path, after the transform when one is given: triples of row, first
     * column and the column after the last. rect(0, 0, 512, 256) gives {0, 0, 2}.
     */
    public final int[] scan(Transform transform) {
        int[] px = new int[count];
        int[] py = new int[count];
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        IntPoint point = new IntPoint();
        for (int i = 0; i < count; i++) {
            point.x = xs[i];
            point.y = ys[i];
            if (transform != null)
                transform.transformPoint(point);
            px[i] = point.x;
            py[i] = point.y;
            minY = FixedMath.min(minY, point.y);
            maxY = FixedMath.max(maxY, point.y);
        }
        int[] spans = new int[48];
        int spanCount = 0;
        int[] crossings = new int[count];
        // A row is scanned when its centre, row * 256 + 128, lies in [minY, maxY).
        for (int row = (minY + 127) >> 8; count > 0 && row <= (maxY - 129) >> 8; row++) {
            int centre = (row << 8) + 128;
            int found = 0;
            int start = 0;
            for (int i = 0; i < count; i++) {
                int next = i + 1;
                if (next == count || weights[next] == 1) {
                    next = start;
                    start = i + 1;
                }
                if ((py[i] <= centre) != (py[next] <= centre)) {
                    int x = px[i] + (int) ((long) (centre - py[i]) * (px[next] - px[i]) / (py[next] - py[i]));
                    int k = found++;
                    for (; k > 0 && crossings[k - 1] > x; k--)
                        crossings[k] = crossings[k - 1];
                    crossings[k] = x;
                }
            }
            for (int k = 0; k + 1 < found; k += 2) {
                int first = (crossings[k] + 127) >> 8;
                int end = (crossings[k + 1] + 127) >> 8;
                if (end <= first)
                    continue;
                if (spanCount + 3 > spans.length)
                    spans = resized(spans, spans.length * 2);
                spans[spanCount++] = row;
                spans[spanCount++] = first;
                spans[spanCount++] = end;
            }
        }
        return resized(spans, spanCount);
    }

    // A copy of the array at the new length.
    private static int[] resized(int[] values, int length) {
        int[] copy = new int[length];
        System.arraycopy(values, 0, copy, 0, FixedMath.min(values.length, length));
        return copy;
    }
}
