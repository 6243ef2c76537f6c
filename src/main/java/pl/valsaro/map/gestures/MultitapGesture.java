package pl.valsaro.map.gestures;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A tap with two fingers: both go down and all are up again before a long press would start,
 * and neither moves farther than the slop. It reports on the last pointer going up.
 */
public class MultitapGesture extends AbstractGesture {

	private static final int TAP_POINTERS = 2;
	private static final int MIN_SLOP = 16;
	/**
	 * The slop is this part of the smaller side of the view, but at least MIN_SLOP pixels.
	 */
	private static final int SLOP_DIVISOR = 20;

	private int slop = MIN_SLOP;
	private final SparseArray<float[]> downPositions = new SparseArray<float[]>();
	private int maxPointers;
	private boolean moved;

	@Override
	protected void onDomainSizeChanged(final int width, final int height) {
		slop = Math.max(MIN_SLOP, Math.min(width, height) / SLOP_DIVISOR);
	}

	@Override
	protected boolean onTouchEvent(final MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downPositions.clear();
			maxPointers = 0;
			moved = false;
			// Falls through to record the first pointer.
		case MotionEvent.ACTION_POINTER_DOWN:
			final int index = event.getActionIndex();
			downPositions.put(event.getPointerId(index), new float[] { event.getX(index), event.getY(index) });
			maxPointers = Math.max(maxPointers, event.getPointerCount());
			return false;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				final float[] down = downPositions.get(event.getPointerId(i));
				if (down != null && (Math.abs(event.getX(i) - down[0]) > slop || Math.abs(event.getY(i) - down[1]) > slop)) {
					moved = true;
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
			return !moved && maxPointers == TAP_POINTERS
					&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout();
		case MotionEvent.ACTION_CANCEL:
			moved = true;
			return false;
		default:
			return false;
		}
	}
}
