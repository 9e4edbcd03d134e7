package unnamed;

import java.util.Vector;

/**
 * Holds three zeroed coordinates; the Vector made in the constructor is discarded.
 */
public final class CursorBounds {
	private int minX, minY, maxX;

	public CursorBounds() {
		Vector shape = new Vector();
		minX = 0;
		minY = 0;
		maxX = 0;
	}
}
