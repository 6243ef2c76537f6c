package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base class for overlays drawn on a map through an {@link OverlayContainer}.
 */
public abstract class AbstractOverlay {

	/**
	 * Null until setContainer runs; subclasses use it during draw and touch handling.
	 */
	private OverlayContainer container;

	public void setContainer(final OverlayContainer overlayContainer) {
		container = overlayContainer;
	}

	protected OverlayContainer getContainer() {
		return container;
	}

	public abstract void onDraw(Canvas canvas);

	public boolean onTouchEvent(final MotionEvent e) {
		return false;
	}

	/**
	 * Every overlay here returns false.
	 */
	public abstract boolean onTouchEvent(float x, float y, int action);
}
