/*
 * Holds one rendered tile bitmap with its position and draws it onto a canvas, scaled to the tile
 * grid. It draws either the whole bitmap or, for a descendant tile not yet cached, the matching
 * part of it. Each draw locks the instance, since the destination rectangle is reused between
 * calls and recycle may free the bitmap. Draws of a recycled or null bitmap do nothing.
 */
package pl.valsaro.map.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TileCache {

	/**
	 * Shared by all tiles; bitmap filtering applies only when a draw asks for antialiasing.
	 */
	private static Paint paint = new Paint();

	static {
		paint.setFilterBitmap(true);
	}

	private final Bitmap tileBitmap;
	private final TileSignature position;

	private final RectF drawRect = new RectF();

	public TileCache(final TileSignature position, final Bitmap tileBitmap) {
		this.position = position;
		this.tileBitmap = tileBitmap;
	}

	public TileSignature getPosition() {
		synchronized (this) {
			return position;
		}
	}

	public void recycle() {
		synchronized (this) {
			if (tileBitmap != null && !tileBitmap.isRecycled()) {
				tileBitmap.recycle();
			}
		}
	}

	public void drawCachedBitmap(final Canvas canvas, boolean antialiased, final float scale) {
		drawCachedBitmap(tileBitmap, canvas, antialiased, scale);
	}

	public void drawCachedBitmap(final Bitmap bitmap, final Canvas canvas, boolean antialiased,
			final float scale) {
		synchronized (this) {
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			drawRect.left = position.getX() * scale * bitmap.getWidth();
			drawRect.top = position.getY() * scale * bitmap.getHeight();
			drawRect.right = (position.getX() + 1) * scale
					* bitmap.getWidth();
			drawRect.bottom = scale * (position.getY() + 1)
					* bitmap.getHeight();
			if (antialiased) {
				canvas.drawBitmap(bitmap, null, drawRect, paint);
			} else {
				canvas.drawBitmap(bitmap, null, drawRect, null);
			}
		}
	}

	// This function calculates offsets for bitmap drawing
	public void drawForChildCachedBitmap(final TileSignature position,
			final Canvas canvas, boolean antialiased, final float scale) {
		synchronized (this) {
			if (tileBitmap == null || tileBitmap.isRecycled()) {
				return;
			}
			// The level gap minus one, so divisions = 2 << levelsDown equals 2^gap. Example:
			// parent level 4, child level 6, x = 13 and a 256 px bitmap give divisions 4, tileX =
			// 13 % 4 = 1 and a 64 px part, so the source x runs from 64 to 128.
			final int levelsDown = position.getLevel()
					- getPosition().getLevel() - 1;
			final int divisions = 2 << levelsDown;// 2 ^ (levelsDown + 1)
			final int tileX = position.getX() % divisions;
			final int tileY = position.getY() % divisions;
			final int partWidth = tileBitmap.getWidth() / divisions;
			final int partHeight = tileBitmap.getHeight()
					/ divisions;

			final Rect source = new Rect(tileX * partWidth, tileY * partHeight,
					(tileX + 1) * partWidth, (tileY + 1) * partHeight);
			// The destination uses the child's grid position with the parent bitmap's size, so the
			// part is stretched to a full tile.
			drawRect.left = position.getX() * scale * tileBitmap.getWidth();
			drawRect.top = position.getY() * scale * tileBitmap.getHeight();
			drawRect.right = (position.getX() + 1) * scale
					* tileBitmap.getWidth();
			drawRect.bottom = scale * (position.getY() + 1)
					* tileBitmap.getHeight();
			if (antialiased) {
				canvas.drawBitmap(tileBitmap, source, drawRect, paint);
			} else {
				canvas.drawBitmap(tileBitmap, source, drawRect, null);
			}
		}
	}

	/*
	 * This method returns the approximate number of bytes occupied by the
	 * tile bitmap.
	 */
	public int getTileSize() {

		// Needs a non-null bitmap; the result is the row stride times the height.
		return (tileBitmap.getHeight() * tileBitmap.getRowBytes());
	};
}
