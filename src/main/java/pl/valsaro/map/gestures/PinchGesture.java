package pl.valsaro.map.gestures;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Two pointers moving apart or together. It reports on every move of the pair and once more,
 * completed, when the pair breaks.
 */
public class PinchGesture extends AbstractGesture {

	private static final int NO_POINTER = -1;
	private static final float MIN_START_DISTANCE = 1f;

	private int firstId = NO_POINTER;
	private int secondId = NO_POINTER;
	private float startDistance;
	private float pinch;
	private final Point pinchCenter = new Point();
	private boolean completed;

	/**
	 * Change of the distance between the pointers since the pinch began, relative to the start
	 * distance and halved: 0 at the start, 0.5 at twice the distance, -0.25 at half of it.
	 */
	public float getPinch() {
		return pinch;
	}

	/**
	 * Midpoint of the two pointers in view pixels. The same object is returned on every call.
	 */
	public Point getPinchCenter() {
		return pinchCenter;
	}

	/**
	 * True on the last report of a pinch, made when one of its pointers went up.
	 */
	public boolean isCompleted() {
		return completed;
	}

	@Override
	protected boolean onTouchEvent(final MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (firstId == NO_POINTER && event.getPointerCount() == 2) {
				firstId = event.getPointerId(0);
				secondId = event.getPointerId(1);
				startDistance = Math.max(distance(event, 0, 1), MIN_START_DISTANCE);
				pinch = 0;
				completed = false;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			return firstId != NO_POINTER && update(event);
		case MotionEvent.ACTION_POINTER_UP:
			final int upId = event.getPointerId(event.getActionIndex());
			if (firstId != NO_POINTER && (upId == firstId || upId == secondId)) {
				return complete(event);
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (firstId != NO_POINTER) {
				return complete(event);
			}
			return false;
		default:
			return false;
		}
	}

	private boolean complete(final MotionEvent event) {
		update(event);
		completed = true;
		firstId = NO_POINTER;
		secondId = NO_POINTER;
		return true;
	}

	private boolean update(final MotionEvent event) {
		final int first = event.findPointerIndex(firstId);
		final int second = event.findPointerIndex(secondId);
		if (first < 0 || second < 0) {
			return false;
		}
		pinch = (distance(event, first, second) - startDistance) / (2 * startDistance);
		pinchCenter.x = (int) ((event.getX(first) + event.getX(second)) / 2);
		pinchCenter.y = (int) ((event.getY(first) + event.getY(second)) / 2);
		return true;
	}

	private static float distance(final MotionEvent event, final int first, final int second) {
		final float dx = event.getX(first) - event.getX(second);
		final float dy = event.getY(first) - event.getY(second);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
