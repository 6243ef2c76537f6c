/*
 * LRU cache of tiles keyed by tile signature, with each entry weighted by its tile size; create
 * returns null, so a miss yields null instead of building a tile.
 */
package pl.valsaro.map.tile;

import android.support.v4.util.LruCache;

public class TilesRluCache extends LruCache<TileSignature, TileCache> {

	public TilesRluCache(final int maxSize) {
		super(maxSize);
	}

	@Override
	protected void entryRemoved(final boolean evicted, final TileSignature key, final TileCache oldValue, final TileCache newValue) {
		// Only entries evicted for space are recycled; values that are removed or replaced are
		// left as they are.
		if (evicted && oldValue != null) {
			oldValue.recycle(); 
		}
	}

	@Override
	protected int sizeOf(final TileSignature key, final TileCache value) {
		return value.getTileSize();
	}

	@Override
	protected TileCache create(final TileSignature key) {
		return null;
	}

}
