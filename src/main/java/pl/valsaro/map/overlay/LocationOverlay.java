package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Overlay showing the current location with an accuracy circle.
 */
public class LocationOverlay extends SimpleOverlay {

	private final Paint accuracyPaint;
	private float accuracy;

	public LocationOverlay(final Drawable marker) {
		super(marker);

		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		// FIXME hardcoded accuracy circle colors
		accuracyPaint = new Paint();
		accuracyPaint.setColor(0xFF84BCE4);
		accuracyPaint.setStrokeWidth(3.0f);
		accuracyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		accuracyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Set after setColor, so alpha 96 replaces the colour's own alpha.
		accuracyPaint.setAlpha(96);
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(final float accuracy) {
		this.accuracy = accuracy;
	}

	@Override
	public void onDrawAt(final Canvas canvas, final Drawable marker, final int x, final int y) {
		// Accuracy circle centred on the marker, scaled by the zoom level.
		canvas.drawCircle(x, y - (marker.getIntrinsicHeight() / 2), accuracy / (getContainer().getLevel() - 2),
				accuracyPaint);

		// The circle is drawn first so the marker stays on top.
		super.onDrawAt(canvas, marker, x, y);
	}
}
