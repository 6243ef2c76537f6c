/*
 * Draws an indexed list of markers whose count comes from the subclass, creating each item on
 * first request and caching it by index. focusedItemIdx selects the item drawn with
 * focusedItemDrawable, with -1 meaning none. Touches, nextFocus, setFocus and populate move it and
 * report changes through OnFocusChangeListener. Draw and touch both project a point into the
 * shared itemPosition and shift it with applyOrigin, so each marker sits with its bottom-left
 * corner on the point and the hit rectangle matches what is drawn.
 */
package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractItemizedOverlay<Item extends OverlayItem> extends AbstractOverlay {

	public enum DrawableOrigin {
		BOTTOM, BOTTOM_LEFT
	}


	private OnFocusChangeListener<Item> listener;
	/**
	 * Index of the focused entry, or -1 when nothing is focused; clear resets it.
	 */
	private int focusedItemIdx = -1;
	/**
	 * Items already created, keyed by index and filled by getItem. Its size can be below size()
	 * until every index has been requested.
	 */
	protected Map<Integer, Item> items;
	protected final DrawableOrigin origin = DrawableOrigin.BOTTOM_LEFT;
	protected Drawable focusedItemDrawable;

	protected Point itemPosition;

	/**
	 * The focus drawable is required: its bounds are set here, so a null argument throws
	 * NullPointerException.
	 */
	public AbstractItemizedOverlay(final Drawable focusedItemDrawable) {
		super();

		focusedItemDrawable.setBounds(0, 0, focusedItemDrawable.getIntrinsicWidth(),
				focusedItemDrawable.getIntrinsicHeight());
		this.focusedItemDrawable = focusedItemDrawable;
		itemPosition = new Point();
		items = new HashMap<Integer, Item>();		
	}

	
	public void clear() {
		focusedItemIdx = -1;
		items.clear();
	}

	@Override
	public void onDraw(final Canvas canvas) {
		for (int c = 0; c < size(); c++) {
			final Item item = getItem(c);
			getContainer().getProjection().toPixels(item.getPoint(), itemPosition, getContainer().getLevel());
			onDrawAt(canvas, c, (c == focusedItemIdx) && (focusedItemDrawable != null));
		}
	}

	/**
	 * Together with applyOrigin, this puts the marker's bottom-left corner on the projected point.
	 * For point (100,200) and a 20 by 30 marker, applyOrigin gives (110,185) and the translation
	 * gives (100,170), so the marker covers x 100 to 120 and y 170 to 200.
	 */
	protected void onDrawAt(final Canvas canvas, final int index, final boolean focusItem) {
		final Drawable marker = getItemDrawable(index, focusItem);
		applyOrigin(index, marker, itemPosition);

		final int saveCount = canvas.save();
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		final int offx = -(marker.getIntrinsicWidth() / 2);
		final int offy = -(marker.getIntrinsicHeight() / 2);
		canvas.translate(itemPosition.x + offx, itemPosition.y + offy);
		marker.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	protected Drawable getItemDrawable(final int index, final boolean focusItem) {
		final Item item = getItem(index);
		final Drawable marker = focusItem ? focusedItemDrawable : item.getMarker();
		return marker;
	}

	protected void applyOrigin(final int index, final Drawable marker, final Point pt) {
		if (origin == DrawableOrigin.BOTTOM_LEFT) {
			pt.x += marker.getIntrinsicWidth() / 2;
			pt.y -= marker.getIntrinsicHeight() / 2;
		}
	}

	public Item getFocus() {
		if ((focusedItemIdx > -1) && !items.isEmpty()) {
			return items.get(focusedItemIdx);
		}
		return null;
	}

	/**
	 * Returns null for negative indices. Otherwise it creates the item on first use through
	 * createItem and, for bitmap markers, sets the bounds to the bitmap's pixel size before
	 * caching it. Indices at or above size() are not checked here.
	 */
	public Item getItem(final int i) {
		if (i < 0) {
			return null;
		}
		Item item = items.get(i);
		if (item == null) {
			item = createItem(i);
			final Drawable marker = item.getMarker();
			if (marker instanceof BitmapDrawable) {
				final BitmapDrawable bitmapDrawable = (BitmapDrawable) marker;
				bitmapDrawable.setBounds(0, 0, bitmapDrawable.getBitmap().getWidth(), bitmapDrawable.getBitmap()
						.getHeight());
			}
			items.put(i, item);
		}
		return item;
	}

	protected abstract Item createItem(int i);

	public int getLastFocusedIndex() {
		return focusedItemIdx;
	}

	/**
	 * Wraps over the number of cached items, not size(). With three cached, forward from 2 goes to
	 * 0, forward from -1 goes to 0, and backward from 0 or -1 goes to 2. The listener hears the
	 * new focus, which getFocus reports as null if that index was never cached.
	 */
	public Item nextFocus(final boolean foward) {
		if (items.isEmpty()) {
			return null;
		}
		if (foward) {
			focusedItemIdx++;
			focusedItemIdx %= items.size();
		} else {
			focusedItemIdx--;
			if (focusedItemIdx < 0) {
				focusedItemIdx = items.size() - 1;
			}
		}
		final Item currentFocus = getFocus();
		if (listener != null) {
			listener.onFocusChanged(this, currentFocus, focusedItemIdx);
		}
		return currentFocus;
	}

	@Override
	public boolean onTouchEvent(final float x, final float y, final int action) {

		// Walks from the last index down, so the marker drawn last, on top, is tested first. After
		// the first hit the method returns false whatever the action.
		for (int c = size() - 1; c >= 0; c--) {
			final Item item = getItem(c);
			final Point pt = itemPosition;
			getContainer().getProjection().toPixels(item.getPoint(), pt, getContainer().getLevel());
			final Drawable marker = item.getMarker();
			// The item is placed by applyOrigin, as onDrawAt places it, and the rectangle is the one
			// onDrawAt draws around that place. It uses the item's own marker even when the item is
			// focused.
			applyOrigin(c, marker, pt);
			final float dx = x - (pt.x - (marker.getIntrinsicWidth() / 2));
			final float dy = y - (pt.y - (marker.getIntrinsicHeight() / 2));

			final boolean hit = (dx > 0) && (dx < marker.getIntrinsicWidth()) && (dy > 0)
					&& (dy < marker.getIntrinsicHeight());

			if (!hit) {
				continue;
			}
			
			if (action == MotionEvent.ACTION_DOWN) {
				// Touching the focused item clears focus only when a listener is set. Without one
				// the index stays, but the container is still asked to redraw.
				if (focusedItemIdx == c) {
					if (listener != null) {
						focusedItemIdx = -1;
						listener.onFocusChanged(this, null, -1);
					}
					getContainer().notifyOverlayChanged(this);
				} else {
					focusedItemIdx = c;
					populate();
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Always asks the container to redraw. With items and a listener present and nothing focused,
	 * it focuses the next item through nextFocus, which moves -1 to index 0 when any item is
	 * cached.
	 */
	protected void populate() {

		getContainer().notifyOverlayChanged(this);

		if (size() <= 0 || listener == null) {
			return;
		}

		Item item = null;
		if (focusedItemIdx == -1) {
			item = nextFocus(true);
		} else {
			item = getFocus();
		}

		if ((item != null) && (listener != null)) {
			listener.onFocusChanged(this, item, focusedItemIdx);
		}
	}

	/**
	 * Finds the first index whose item equals the argument, creating items up to it through
	 * getItem. With no match the focus stays unchanged, and the container is not notified either
	 * way.
	 */
	public void setFocus(final Item item) {
		for (int c = 0; c < size(); c++) {
			if (getItem(c).equals(item)) {
				focusedItemIdx = c;
				if (listener != null) {
					listener.onFocusChanged(this, item, focusedItemIdx);
				}
				break;
			}
		}
	}

	public void setOnFocusChangeListener(final OnFocusChangeListener<Item> onFocusChangeListener) {
		listener = onFocusChangeListener;
	}

	public abstract int size();

	public static interface OnFocusChangeListener<Item extends OverlayItem> {
		void onFocusChanged(final AbstractItemizedOverlay<Item> overlay, final OverlayItem newFocus, int index);
	}
}
