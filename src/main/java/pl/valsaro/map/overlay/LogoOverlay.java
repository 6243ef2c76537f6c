/*
 * Draws a bitmap centred horizontally near the bottom of the canvas, ignoring the map's transform,
 * since the identity matrix resets any translation or scale first. For clip bounds 0 to 480 and a
 * 100 by 40 bitmap, it starts at x 190, 50 pixels above the bottom.
 */
package pl.valsaro.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class LogoOverlay extends AbstractOverlay {

	private final Bitmap bitmap;

	private final Matrix matrix;

	public LogoOverlay(final Bitmap logo) {
		bitmap = logo;
		matrix = new Matrix();
	}

	@Override
	public void onDraw(final Canvas canvas) {
		canvas.save();
		canvas.setMatrix(matrix);

		final Rect bounds = canvas.getClipBounds();
		final int x1 = (bounds.left + bounds.right - bitmap.getWidth()) / 2;
		final int y1 = bounds.bottom - (bitmap.getHeight() * 5 / 4);

		canvas.drawBitmap(bitmap, x1, y1, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(final float x, final float y, final int action) {
		return false;
	}
}
