/*
 * Euclidean distance between two integer points, e.g. (0,0) to (3,4) gives 5.0.
 */
package pl.valsaro.utils;

public final class MathUtils {

	private MathUtils() {
	}

	public static double distance(int x1, int y1, int x2, int y2) {
		int deltaX = x1 - x2;
		int deltaY = y1 - y2;
		return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

}
