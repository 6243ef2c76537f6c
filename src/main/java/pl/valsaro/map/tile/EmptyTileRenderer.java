/*
 * Renderer that draws nothing: render and the setters are no-ops, asyncRenderTile returns null,
 * and the getters return fixed values of 1 or false. The base constructor still runs, so each
 * instance creates the base cache and starts its four worker threads.
 */
package pl.valsaro.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import pl.valsaro.map.MapType;

public class EmptyTileRenderer extends AbstractTileRenderer {

	public EmptyTileRenderer(final int minLevel, final int maxLevel,
			final int cacheSize) {
		super(minLevel, maxLevel, cacheSize);
	}

	/**
	 * The context is not used.
	 */
	public EmptyTileRenderer(final Context context) {
		super(1, 1);
	}

	@Override
	public Bitmap getLoadingBitmap() {
		// Because getTileWidth and getTileHeight return 1 here, this creates a new 1x1 bitmap on
		// each call.
		return Bitmap.createBitmap(getTileWidth(), getTileHeight(), Bitmap.Config.ARGB_8888);
	}

	@Override
	protected TileCache asyncRenderTile(final TileSignature position) {
		return null;
	}

	/**
	 * Leaves the base cache and the request set untouched.
	 */
	@Override
	public void clear() {
	}

	@Override
	public float getLevel() {
		return 1;
	}

	@Override
	public int getLevelFloor() {
		return 1;
	}

	@Override
	public float getLevelTrunk() {
		return 1;
	}

	@Override
	public int getMaxLevel() {
		return 1;
	}

	@Override
	public int getMinLevel() {
		return 1;
	}

	@Override
	public int getTileHeight() {
		return 1;
	}

	@Override
	public int getTileWidth() {
		return 1;
	}

	@Override
	public int getTilesCountX(final int level) {
		return 1;
	}

	@Override
	public int getTilesCountY(final int level) {
		return 1;
	}

	@Override
	public boolean isAntialiased() {
		return false;
	}

	@Override
	public void render(final TileSignature position, final Canvas canvas,
			final float scale) {
	}

	@Override
	public void restart() {
	}

	@Override
	public void setAntialiased(final boolean antialiased) {
	}

	@Override
	public void setCallback(final InvalidateTileListener callback) {
	}

	@Override
	public void setLevel(final float level) {
	}

	@Override
	protected void setTilesSize(final int width, final int height) {
	}

	@Override
	public void setType(final MapType type) {
	}

	@Override
	public void shutdown() {
	}
}
