package pl.valsaro.map.gestures;

import android.util.SparseArray;
import android.view.MotionEvent;

/**
 * Reports the movement of every pointer straight to its listener; it never reports to the
 * recognizer.
 */
public class ScrollGesture extends AbstractGesture {

	public interface ScrollGestureListener {
		/**
		 * @param pointersCount
		 *            pointers down now
		 * @param idpointer
		 *            id (not index) of the pointer that moved
		 * @param dx
		 *            whole pixels moved along x since the last report, in the finger's direction
		 * @param dy
		 *            the same along y
		 * @return ignored
		 */
		public boolean onScroll(int pointersCount, int idpointer, float dx, float dy);
	}

	private static final int LAST_X = 0;
	private static final int LAST_Y = 1;
	private static final int REST_X = 2;
	private static final int REST_Y = 3;

	private final ScrollGestureListener listener;
	/**
	 * Per pointer id: last position and the fraction of a pixel not yet reported.
	 */
	private final SparseArray<float[]> pointers = new SparseArray<float[]>();

	public ScrollGesture(final ScrollGestureListener listener) {
		this.listener = listener;
	}

	@Override
	protected boolean onTouchEvent(final MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pointer came: every pointer starts afresh, so the change gives no jump.
			track(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			track(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				final float[] pointer = pointers.get(event.getPointerId(i));
				if (pointer == null) {
					continue;
				}
				final float dx = event.getX(i) - pointer[LAST_X] + pointer[REST_X];
				final float dy = event.getY(i) - pointer[LAST_Y] + pointer[REST_Y];
				pointer[LAST_X] = event.getX(i);
				pointer[LAST_Y] = event.getY(i);
				// Only whole pixels are reported; the rest is kept for the next move, so slow
				// moves are not lost to the listener's int cast.
				final int wholeDx = (int) dx;
				final int wholeDy = (int) dy;
				pointer[REST_X] = dx - wholeDx;
				pointer[REST_Y] = dy - wholeDy;
				if (wholeDx != 0 || wholeDy != 0) {
					listener.onScroll(event.getPointerCount(), event.getPointerId(i), wholeDx, wholeDy);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pointers.clear();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Starts tracking all pointers of the event from their current positions, except the one at
	 * skipIndex (the pointer going up), which is dropped.
	 */
	private void track(final MotionEvent event, final int skipIndex) {
		pointers.clear();
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skipIndex) {
				pointers.put(event.getPointerId(i), new float[] { event.getX(i), event.getY(i), 0, 0 });
			}
		}
	}
}
