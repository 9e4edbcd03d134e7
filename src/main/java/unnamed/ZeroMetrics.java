/*
 * getDefault always returns 0; instance starts as null.
 */
package unnamed;

public final class ZeroMetrics {
    public static ZeroMetrics instance = null;

    public final int getDefault() { return 0; }
}
