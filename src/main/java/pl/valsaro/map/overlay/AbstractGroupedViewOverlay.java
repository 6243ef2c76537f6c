/*
 * Places one rendered view per geographic item on the map, each centred on its projected point. A
 * single view instance is filled by setupView, laid out at its own size and drawn into a per-item
 * bitmap the first time that item is drawn. Later draws only reproject and draw the cached bitmap.
 * Touches are never consumed.
 */
package pl.valsaro.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.map.GeographicalLocation;
import pl.valsaro.map.overlay.AbstractGroupedOverlay.ItemOrigin;

public abstract class AbstractGroupedViewOverlay<V extends View, Item extends GeographicalLocation> extends
		AbstractOverlay {

	/**
	 * Pairs an item with its bitmap, which stays null until the item is first drawn.
	 */
	private static class ViewOverlayItem<I> {
		public Bitmap viewCache;
		public I item;
	}

	private final List<ViewOverlayItem<Item>> viewItems = new ArrayList<ViewOverlayItem<Item>>();
	private final V view;
	private boolean visible;
	private final Point itemPosition = new Point();
	private final ItemOrigin origin = ItemOrigin.CENTER;

	public AbstractGroupedViewOverlay(final V view) {
		super();

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.view = view;
		visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
		getContainer().notifyOverlayChanged(this);
	}

	/**
	 * Replaces all items, recycling the old bitmaps first. A null list leaves the overlay empty
	 * without notifying the container.
	 */
	public void setItems(final List<Item> items) {
		clear();
		if (items == null) {
			return;
		}
		for (final Item item : items) {
			final ViewOverlayItem<Item> overlayItem = new ViewOverlayItem<Item>();
			overlayItem.item = item;

			viewItems.add(overlayItem);
		}
		getContainer().notifyOverlayChanged(this);
	}

	public void clear() {
		clearViewsCache();
		viewItems.clear();
	}

	/**
	 * Recycles each cached bitmap that exists and is not yet recycled. The entries stay in the
	 * list until clear removes them.
	 */
	private void clearViewsCache() {
		for (final ViewOverlayItem<Item> overlayItem : viewItems) {
			if (overlayItem.viewCache == null) {
				continue;
			}
			if (!overlayItem.viewCache.isRecycled()) {
				overlayItem.viewCache.recycle();
			}
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		if (!visible) {
			return;
		}
		for (final ViewOverlayItem<Item> overlayItem : viewItems) {
			drawCachedView(canvas, overlayItem);
		}
	}

	private void drawCachedView(final Canvas canvas, final ViewOverlayItem<Item> overlayItem) {

		// setupView runs only here, so later changes to an item are not rendered until its cache
		// is dropped through setItems or clear. The view must lay out to a non-zero size, because
		// Bitmap.createBitmap rejects a zero width or height.
		if (overlayItem.viewCache == null) {
			setupView(view, overlayItem.item);
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			overlayItem.viewCache = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas cacheCanvas = new Canvas(overlayItem.viewCache);
			view.draw(cacheCanvas);
		}

		getContainer().getProjection().toPixels(overlayItem.item.getGeoPoint(), itemPosition,
				getContainer().getLevel());
		final int saveCount = canvas.save();

		applyOrgin(overlayItem.viewCache);

		canvas.translate(itemPosition.x, itemPosition.y);
		canvas.drawBitmap(overlayItem.viewCache, 0, 0, null);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * origin is always CENTER here, so only the last branch runs. For example, a 60 by 20 bitmap
	 * projected at (100,50) is drawn from (70,40).
	 */
	private void applyOrgin(final Bitmap viewCache) {
		if (origin == ItemOrigin.BOTTOM_LEFT) {
			itemPosition.y -= viewCache.getHeight();
		} else if (origin == ItemOrigin.BOTTOM_CENTER) {
			itemPosition.y -= viewCache.getHeight();
			itemPosition.x -= viewCache.getWidth() / 2;
		} else if (origin == ItemOrigin.CENTER) {
			itemPosition.y -= viewCache.getHeight() / 2;
			itemPosition.x -= viewCache.getWidth() / 2;
		}
	}

	@Override
	public boolean onTouchEvent(final float x, final float y, final int action) {
		return false;
	}

	protected abstract void setupView(V view, Item item);
}
