package unnamed;

// 16.16 fixed point number; each operation returns a new value, e.g. new Fixed(new Fixed(4))
// .div(new Fixed(16)).mul(13).value() is 3 (4/16*13 = 3.25, truncated).
public final class Fixed {

    private long raw;

    public Fixed() {
    }

    public Fixed(int value) {
        this.raw = (long) value << 16;
    }

    public Fixed(Fixed other) {
        this.raw = other.raw;
    }

    public final Fixed div(Fixed divisor) {
        Fixed result = new Fixed();
        result.raw = (raw << 16) / divisor.raw;
        return result;
    }

    public final Fixed mul(int factor) {
        Fixed result = new Fixed();
        result.raw = raw * factor;
        return result;
    }

    // The integer part, truncated toward zero.
    public final long value() {
        return raw / 65536;
    }
}
