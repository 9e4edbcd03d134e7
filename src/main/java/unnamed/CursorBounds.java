package unnamed;

/**
 * Holds three zeroed coordinates.
 */
public final class CursorBounds {
	private int minX, minY, maxX;

	public CursorBounds() {
		minX = 0;
		minY = 0;
		maxX = 0;
	}
}
