/*
 * Draws a tiled map by asking an AbstractTileRenderer to paint each tile that falls inside the
 * scrolled viewport. Every scroll rebuilds a grid of tile signatures at the renderer's floor level
 * and sorts it so tiles farthest from the centre come first. onDraw then renders only the tiles
 * that meet the canvas clip, so nearer tiles are painted last. A level change rescales the scroll
 * offset around an anchor point. Most methods dereference the renderer, so one must be set before
 * sizing, scrolling or level calls.
 */
package pl.valsaro.map.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import pl.valsaro.Debug;

public class TiledView extends View implements AbstractTileRenderer.InvalidateTileListener {

	private AbstractTileRenderer tileRenderer;
	private int type;
	private final Rect clipBounds = new Rect();
	/**
	 * A single instance is shared by every recompute; its central tile is replaced before each
	 * sort.
	 */
	private final CentralTileComparator centralTileComparator = new CentralTileComparator();

	/**
	 * Sorts by descending Manhattan distance from the central tile, so farther tiles come first;
	 * Collections.sort is stable, so tiles at equal distance keep their grid order.
	 */
	private static final class CentralTileComparator implements Comparator<TileSignature> {

		/**
		 * Must be set before sorting, since manhattanDist dereferences it.
		 */
		private TileSignature central;

		public void setCetral(final TileSignature central) {
			this.central = central;
		}

		@Override
		public int compare(final TileSignature lhs, final TileSignature rhs) {
			final int leftDiff = manhattanDist(central, lhs);
			final int rightDiff = manhattanDist(central, rhs);
			// Example: lhs at distance 3 and rhs at distance 1 give 1 - 3 = -2, so lhs sorts ahead
			// of rhs.
			return rightDiff - leftDiff;
		}

		private int manhattanDist(final TileSignature lhs, final TileSignature rhs) {
			return Math.abs(lhs.getX() - rhs.getX()) + Math.abs(lhs.getY() - rhs.getY());
		}
	}

	/**
	 * Replaced wholesale on each scroll and read by onDraw in farthest-first order.
	 */
	private final List<TileSignature> visibleTiles = new LinkedList<TileSignature>();
	OnSizeChangedListener onSizeChangedListener;

	/**
	 * Clamps level to [min, max], then divides 2^(max - floor(level)) by (fractional part + 1).
	 * Example: max 18, level 17.5 gives 2 / 1.5 ≈ 1.333, and level 18 gives 1.
	 */
	public double getScaleFromLevel(final float level) {
		
		float baseLevel = Math.max(level, getMinLevel());
		baseLevel = Math.min(baseLevel, getMaxLevel());
  		return Math.pow(2, getMaxLevel() - (int) Math.floor(baseLevel)) / ((double) baseLevel - (int) Math.floor(baseLevel) + 1);
	}

	public TiledView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TiledView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public TiledView(final Context context) {
		this(context, null);
	}

	/**
	 * Both lifecycle calls do nothing until a renderer is set.
	 */
	public void resume() {
		if (tileRenderer != null) {
			tileRenderer.restart();
		}
	}

	public void pause() {
		if (tileRenderer != null) {
			tileRenderer.shutdown();
		}
	}

	public void setOnSizeChangedListener(final OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// changed is true only when the layout bounds moved, so the listener hears only real size
		// changes.
		if (changed && onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(getWidth(), getHeight());
		}
	}

	public void setTileRenderer(final AbstractTileRenderer tileRenderer) {
		this.tileRenderer = tileRenderer;
		// Registers this view for tile invalidations. A null renderer throws here.
		this.tileRenderer.setCallback(this);
	}

	/**
	 * The new type takes effect only in tile signatures built by the next recomputeVisibleTiles;
	 * nothing is redrawn here.
	 */
	protected void setType(final int type) {
		if (this.type != type) {
			this.type = type;
		}
	}

	protected AbstractTileRenderer getTileRenderer() {
		return tileRenderer;
	}

	public void setLevel(final float level) {
		setLevel(level, 0, 0);
	}

	public int getMinLevel() {
		return getTileRenderer().getMinLevel();
	}

	public int getMaxLevel() {
		return getTileRenderer().getMaxLevel();
	}

	/**
	 * Keeps the anchor point (ancX, ancY), measured from the view origin, fixed on screen while
	 * the scale changes. Example: scroll 100, anchor 50, old scale 2, new scale 1 gives (150 * 2 /
	 * 1) - 50 = 250.
	 */
	protected void setLevel(final float level, final int ancX, final int ancY) {
		
		int minLevel = getTileRenderer().getMinLevel(); 
		int maxLevel = getTileRenderer().getMaxLevel();
		
		final double oldScale = getScaleFromLevel(getTileRenderer().getLevel());
		tileRenderer.setLevel(Math.min(Math.max(level, minLevel), maxLevel));
		final double newScale = getScaleFromLevel(getTileRenderer().getLevel());
		// Going through scrollTo also rebuilds the visible tile list for the new level.
		scrollTo((int) (((double) getScrollX() + ancX) * oldScale / newScale) - ancX, (int) (((double) getScrollY() + ancY) * oldScale / newScale) - ancY);
		postInvalidate();
	}

	public float getLevel() {
		return tileRenderer.getLevel();
	}

	public int getLevelFloor() {
		return tileRenderer.getLevelFloor();
	}

	/**
	 * Has the same effect as setTileRenderer.
	 */
	public void setTileProvider(final AbstractTileRenderer tileProvider) {
		this.tileRenderer = tileProvider;
		this.tileRenderer.setCallback(this);
	}

	@Override
	public void scrollTo(final int x, final int y) {
		super.scrollTo(x, y);
		// Reads back the scroll values that View actually applied instead of reusing the x and y
		// arguments.
		recomputeVisibleTiles(getScrollX(), getScrollY());
		postInvalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Restoring to the saved count undoes any canvas state the renderer leaves behind after
		// each tile.
		final int saveCount = canvas.save();
		for (final TileSignature tileSignature : visibleTiles) {
			if (intersects(tileSignature, canvas)) {
				tileRenderer.render(tileSignature, canvas, getSubScaleMultiplier());
			}
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Multiplier applied to tile width and height in every position computation here.
	 */
	private float getSubScaleMultiplier() {
		return tileRenderer.getLevelTrunk() + 1;
	}

	/**
	 * Tile bounds are the tile index times the scaled tile size, in scrolled content coordinates,
	 * the same space as the canvas clip.
	 */
	private boolean intersects(final TileSignature tileSignature, final Canvas canvas) {
		final float subScale = getSubScaleMultiplier();
		final float tileWidth = tileRenderer.getTileWidth();
		final float tileHeight = tileRenderer.getTileHeight();
		final float left = tileSignature.getX() * subScale * tileWidth;
		final float top = tileSignature.getY() * subScale * tileHeight;
		final float right = (tileSignature.getX() + 1) * subScale * tileWidth;
		final float bottom = (tileSignature.getY() + 1) * subScale * tileHeight;
		canvas.getClipBounds(clipBounds);
		// Rect.intersect overwrites clipBounds with the overlap, which is harmless because
		// clipBounds is refilled from the canvas on each call.
		return clipBounds.intersect((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 * Ignores which tile changed and posts a full redraw; postInvalidate may be called off the UI
	 * thread.
	 */
	private void invalidateTile(final TileSignature tileSignature) {
		postInvalidate();
	}

	@Override
	public void onInvalidateTile(final TileSignature tileSignature) {
		invalidateTile(tileSignature);
	}

	private void debugDrawView(final Canvas canvas) {
		canvas.drawText(new StringBuffer(30).append("Scroll : ").append(getScrollX()).append("  ").append(getScrollY()).append(" zoom ").append(getLevel()).toString(),
				getScrollX() - getWidth() / 2, getScrollY() - getHeight() / 2 + 10, Debug.RED_PAINT);
	}

	private void debugDrawTile(final Canvas c, final TileSignature tileSignature) {
		final float subScale = getSubScaleMultiplier();
		final float tileWidth = tileRenderer.getTileWidth();
		final float tileHeight = tileRenderer.getTileHeight();
		final float left = tileSignature.getX() * subScale * tileWidth;
		final float top = tileSignature.getY() * subScale * tileHeight;
		c.drawRect(left, top, (tileSignature.getX() + 1) * subScale * tileWidth, (tileSignature.getY() + 1) * subScale * tileHeight, Debug.RED_PAINT);
		c.drawText(tileSignature.getX() + " x " + tileSignature.getY(), left + 5, top + 15, Debug.RED_PAINT);
	}

	/**
	 * Rebuilds the list of tiles covering the viewport, ordered from the farthest
	 * to the nearest to the central tile.
	 */
	protected void recomputeVisibleTiles(final int sx, final int sy) {
		// The first column and row come from the scroll offset divided by the scaled tile size.
		// The range adds one tile to cover partial tiles. Example: tile width 256, sub-scale 1,
		// scroll 600, width 1080 give x = 2 and xRange = 5.
		visibleTiles.clear();
		final float subScale = getSubScaleMultiplier();
		final int x = (int) (sx / (tileRenderer.getTileWidth() * subScale));
		final int y = (int) (sy / (tileRenderer.getTileHeight() * subScale));
		final int xRange = (int) (getWidth() / (tileRenderer.getTileWidth() * subScale)) + 1;
		final int yRange = (int) (getHeight() / (tileRenderer.getTileHeight() * subScale)) + 1;
		final int maxx = x + xRange;
		final int maxy = y + yRange;
		// Bounds are inclusive, so xRange + 1 columns are built (2 through 7 in the example
		// above).
		for (int i = x; i <= maxx; i++) {
			for (int j = y; j <= maxy; j++) {
				final TileSignature tileSignature = TileSignature.obtain(i, j, getLevelFloor(), type);
				visibleTiles.add(tileSignature);
			}
		}
		// A signature for the middle of the grid, built only to act as the sort centre.
		final TileSignature tileSignature = TileSignature.obtain(x + xRange / 2, y + yRange / 2, getLevelFloor(), type);
		centralTileComparator.setCetral(tileSignature);
		Collections.sort(visibleTiles, centralTileComparator);
	}
}
