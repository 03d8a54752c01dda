package unnamed;

// Integer helpers for the renderer; mul works on 16.16 fixed point values.
public final class FixedMath {

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    // 16.16 product, e.g. mul(0x18000, 2 << 16) is 3 << 16.
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    // Length of the vector (dx, dy), truncated.
    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }
}
