/*
 * Draws the GroupedOverlayItem markers that the subclass supplies for the current scale, and keeps
 * at most one of them focused. Each draw and each hit test projects an item's point into the
 * shared itemPosition and shifts it up by the marker height. It then draws or tests the marker at
 * that spot. A touch down on a marker toggles its focus. Focus changes, and a focused item that
 * leaves the list, are reported to the listener and the container through populate.
 */
package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.List;

public abstract class AbstractGroupedOverlay extends AbstractOverlay {

	public enum ItemOrigin {
		CENTER, BOTTOM_CENTER, BOTTOM, BOTTOM_LEFT
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(final AbstractGroupedOverlay overlay, final GroupedOverlayItem newFocus);
	}

	/**
	 * Scratch point reused by every draw and hit test. onDrawAt relies on being passed this same
	 * object, because applyOrgin shifts it before pt.x and pt.y are read.
	 */
	protected Point itemPosition = new Point();
	private GroupedOverlayItem focused;
	private OnFocusChangeListener listener;
	private final ItemOrigin origin = ItemOrigin.BOTTOM_LEFT;

	@Override
	public void onDraw(final Canvas canvas) {
		final List<GroupedOverlayItem> items = getGroupedOverlayItemsForScale();
		unfocusIfOverlayItemsChanged(items);

		for (final GroupedOverlayItem item : items) {
			getContainer().getProjection().toPixels(item.getPoint(), itemPosition, getContainer().getLevel());
			onDrawAt(canvas, item, itemPosition);
		}
	}

	protected void onDrawAt(final Canvas canvas, final GroupedOverlayItem item, final Point pt) {
		final Drawable marker = getItemMarker(item, item.equals(focused));
		applyOrgin(marker);

		final int x = pt.x;
		final int y = pt.y;

		final int saveCount = canvas.save();
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		canvas.translate(x, y);
		marker.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	protected Drawable getItemMarker(final GroupedOverlayItem item, final boolean focused) {
		return item.getMarker(focused);
	}

	/**
	 * Drops focus when no item in the current list equals the focused one. GroupedOverlayItem
	 * equality compares member lists, so a rebuilt group with the same members keeps focus. When
	 * nothing is focused, no item equals null, so this branch and its populate call run on every
	 * draw.
	 */
	private void unfocusIfOverlayItemsChanged(final List<GroupedOverlayItem> items) {
		boolean focusedItemStillResent = false;
		for (final GroupedOverlayItem item : items) {
			if (item.equals(focused)) {
				focusedItemStillResent = true;
				break;
			}
		}
		if (!focusedItemStillResent) {
			focused = null;
			populate();
		}
	}

	public void setOnFocusChangeListener(final OnFocusChangeListener onFocusChangeListener) {
		listener = onFocusChangeListener;
	}

	private void applyOrgin(final Drawable marker) {
		if (origin == ItemOrigin.BOTTOM_LEFT) {
			itemPosition.y -= marker.getIntrinsicHeight();
		}
	}

	public abstract List<GroupedOverlayItem> getGroupedOverlayItemsForScale();

	public GroupedOverlayItem getFocused() {
		return focused;
	}

	/**
	 * Sets focus without notifying the listener or the container.
	 */
	public void setFocused(final GroupedOverlayItem focused) {
		this.focused = focused;
	}

	@Override
	public boolean onTouchEvent(final float x, final float y, final int action) {
		if (action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// The first hit in list order wins, and the method returns false whether or not an item
		// was hit.
		for (final GroupedOverlayItem item : getGroupedOverlayItemsForScale()) {
			if (overlayItemClicked(item, x, y)) {
				invokeClicked(item);
				populate();
				return false;
			}
		}
		return false;
	}

	private void invokeClicked(final GroupedOverlayItem item) {
		if (item.equals(focused)) {
			unfocus();
		} else {
			focused = item;
		}
	}

	private void unfocus() {
		focused = null;
	}

	private boolean overlayItemClicked(final GroupedOverlayItem item, final float x, final float y) {
		final Drawable marker = item.getMarker(item.equals(focused));
		final Point pt = itemPosition;
		getContainer().getProjection().toPixels(item.getPoint(), pt, getContainer().getLevel());

		applyOrgin(marker);

		// A hit needs x strictly between pt.x and pt.x plus the width, and y between the shifted
		// pt.y and pt.y plus the height. With pt at (100,160) after the shift and a 30 by 40
		// marker, x in (100,130) and y in (160,200) hit.
		final float dx = pt.x + marker.getIntrinsicWidth() - x;
		final float dy = pt.y + marker.getIntrinsicHeight() - y;
		final boolean hit = dx > 0 && dx < marker.getIntrinsicWidth() && dy > 0
				&& dy < marker.getIntrinsicHeight();
		return hit;
	}

	private void populate() {
		if (listener != null) {
			listener.onFocusChanged(this, focused);
		}
		getContainer().notifyOverlayChanged(this);
	}
}
