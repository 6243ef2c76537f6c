package pl.valsaro.map.tile;

/**
 * Immutable position of one tile: column, row, zoom level and map type. Instances are used as
 * cache keys and are read from the render threads, so they are never reused or changed.
 */
public final class TileSignature {

	private final int x;
	private final int y;
	private final int level;
	private final int type;

	private TileSignature(final int x, final int y, final int level, final int type) {
		this.x = x;
		this.y = y;
		this.level = level;
		this.type = type;
	}

	/**
	 * Always returns a new instance.
	 */
	public static TileSignature obtain(final int x, final int y, final int level, final int type) {
		return new TileSignature(x, y, level, type);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * The tile at the given lower level that covers this one. Example: x 13, y 6 at level 5 give
	 * x 3, y 1 at level 3.
	 */
	public TileSignature getAncestorSignature(final int level) {
		final int shift = this.level - level;
		return new TileSignature(x >> shift, y >> shift, level, type);
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + x;
		result = 31 * result + y;
		result = 31 * result + level;
		result = 31 * result + type;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TileSignature)) {
			return false;
		}
		final TileSignature other = (TileSignature) obj;
		return x == other.x && y == other.y && level == other.level && type == other.type;
	}

	@Override
	public String toString() {
		return "TileSignature [x=" + x + ", y=" + y + ", level=" + level + ", type=" + type + "]";
	}
}
