package pl.valsaro.map.gestures;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.valsaro.map.ListenerManager;

/**
 * Hands every touch event to each added gesture, in the order they were added, and tells the
 * listeners about each gesture that reports. A gesture never stops the ones after it.
 */
public class GestureRecognizer extends ListenerManager<GestureRecognizerListener> {

	private final List<AbstractGesture> gestures = new ArrayList<AbstractGesture>();
	private int domainWidth;
	private int domainHeight;

	public void addGesture(final AbstractGesture gesture) {
		gestures.add(gesture);
		gesture.onDomainSizeChanged(domainWidth, domainHeight);
	}

	/**
	 * Takes the view's layout bounds; only their size is kept, since events are view-local.
	 */
	public void setDomainSize(final int left, final int top, final int right, final int bottom) {
		domainWidth = right - left;
		domainHeight = bottom - top;
		for (final AbstractGesture gesture : gestures) {
			gesture.onDomainSizeChanged(domainWidth, domainHeight);
		}
	}

	/**
	 * @return true if any gesture reported on this event
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		boolean recognized = false;
		for (final AbstractGesture gesture : gestures) {
			if (gesture.onTouchEvent(event)) {
				recognized = true;
				notifyGestureRecognized(gesture);
			}
		}
		return recognized;
	}

	private void notifyGestureRecognized(final AbstractGesture gesture) {
		final Iterator<GestureRecognizerListener> iterator = getListenersIterator();
		while (iterator.hasNext()) {
			iterator.next().onGestureRecognized(gesture);
		}
	}
}
