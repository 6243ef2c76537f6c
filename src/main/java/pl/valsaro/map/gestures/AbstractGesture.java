package pl.valsaro.map.gestures;

import android.view.MotionEvent;

/**
 * A gesture fed by {@link GestureRecognizer}. Listeners tell gestures apart with instanceof.
 */
public abstract class AbstractGesture {

	/**
	 * Gets every touch event of the view, multi-touch included.
	 * 
	 * @return true when the gesture has something to report to the recognizer's listeners
	 */
	protected abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * Size of the view the events come from, in pixels.
	 */
	protected void onDomainSizeChanged(final int width, final int height) {
	}
}
