package pl.valsaro.map.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List whose rows can be moved: a long press picks a row up, it follows the finger, and letting go
 * tells the {@link DropListener} where it went. Item clicks are left to the list as usual. The
 * list uses its own item long click listener for this.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		/**
		 * @param from
		 *            position of the moved row
		 * @param to
		 *            position it should have once removed from from and put back
		 */
		public void drop(int from, int to);
	}

	private static final int DRAG_ALPHA = 160;
	/**
	 * The list scrolls when the finger is in this part of its height at the top or the bottom.
	 */
	private static final int SCROLL_ZONE_DIVISOR = 4;

	private DropListener dropListener;
	private final Paint dragPaint = new Paint();
	private Bitmap dragBitmap;
	private int dragFrom = INVALID_POSITION;
	private int dragLeft;
	private int dragOffsetY;
	private int touchY;

	public TouchInterceptor(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(DRAG_ALPHA);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				return startDrag(view, position);
			}
		});
	}

	public void setDropListener(final DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchY = (int) event.getY();
		}
		return dragBitmap != null || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		touchY = (int) event.getY();
		if (dragBitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			final int step = dragBitmap.getHeight() / SCROLL_ZONE_DIVISOR;
			if (touchY < getHeight() / SCROLL_ZONE_DIVISOR) {
				scrollListBy(-step);
			} else if (touchY > getHeight() - getHeight() / SCROLL_ZONE_DIVISOR) {
				scrollListBy(step);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragLeft, touchY - dragOffsetY, dragPaint);
		}
	}

	private boolean startDrag(final View row, final int position) {
		if (row.getWidth() == 0 || row.getHeight() == 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragFrom = position;
		dragLeft = row.getLeft();
		dragOffsetY = touchY - row.getTop();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private void stopDrag(final boolean drop) {
		dragBitmap.recycle();
		dragBitmap = null;
		invalidate();
		final int to = getPositionAt(touchY);
		if (drop && dropListener != null && to != INVALID_POSITION && to != dragFrom) {
			dropListener.drop(dragFrom, to);
		}
		dragFrom = INVALID_POSITION;
	}

	/**
	 * The row at y, the first visible one above the rows and the last visible one below them. A
	 * divider counts as the row under it.
	 */
	private int getPositionAt(final int y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getChildCount() > 0 ? getLastVisiblePosition() : INVALID_POSITION;
	}
}
