package unnamed;

/**
 * getDefault always returns 0.
 */
public final class ZeroMetrics {
    public static ZeroMetrics instance = null;

    static {
        (new int[1])[0] = 0;
    }

    public final int getDefault() { return 0; }
}
