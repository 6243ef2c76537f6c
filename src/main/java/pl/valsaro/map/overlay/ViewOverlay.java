/*
 * Renders an Android View as a bitmap pinned to a geographic point, centred horizontally with its
 * top edge on the projected point. The bitmap is built lazily in onDraw and dropped when the
 * location changes or after a touch reaches the view, so the next draw renders the view again.
 * Touches are translated into view coordinates and forwarded only when they land inside it.
 */
package pl.valsaro.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import pl.valsaro.map.GeoPoint;

public class ViewOverlay<V extends View> extends AbstractOverlay {
	private static final String TAG = ViewOverlay.class.getSimpleName();
	/**
	 * Null means the view must be measured, laid out and rendered again on the next draw.
	 */
	public Bitmap viewCache;
	private final GeoPoint itemLocation = new GeoPoint();
	private final V view;
	private final Point itemPosition = new Point();
	private boolean visible;

	public ViewOverlay(V view){
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.view = view;	
		this.view.setClickable(true);
		this.view.setFocusable(true);
		visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		getContainer().notifyOverlayChanged(this);
	}

	public void setLocation(GeoPoint geoPoint){
		// Coordinates are copied into the overlay's own GeoPoint, so later changes to the argument
		// do not move the view.
		itemLocation.setLongitude1e6(geoPoint.getLongitude1e6());
		itemLocation.setLatitude1e6(geoPoint.getLatitude1e6());
		if(viewCache !=null){
			if(!viewCache.isRecycled()){
				viewCache.recycle();
				viewCache = null;
			}
		}
		getContainer().notifyOverlayChanged(this);
	}

	public void onDraw(Canvas canvas){
		if(!visible){
			return;
		}
		if(viewCache == null){
			// UNSPECIFIED lets the view take its natural size, which then sets the bitmap
			// dimensions.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			viewCache = Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			Canvas localCanvas = new Canvas(viewCache);
			view.draw(localCanvas);
		}
		getContainer().getProjection().toPixels(itemLocation, itemPosition, getContainer().getLevel());
		int restoreCount = canvas.save();
		itemPosition.x = itemPosition.x - view.getWidth() / 2;
		canvas.translate(itemPosition.x, itemPosition.y);
		canvas.drawBitmap(viewCache, 0, 0, null);	
		canvas.restoreToCount(restoreCount);

	}

	public boolean onTouchEvent(MotionEvent event) {
		getContainer().getProjection().toPixels(itemLocation, itemPosition, getContainer().getLevel());
		// Reverses the draw offset: with the point at (300, 400), a 100 px wide view and a touch
		// at (310, 420), the view receives (60, 20).
		float x = event.getX() - itemPosition.x + view.getWidth() / 2.0F;
		float y = event.getY() - itemPosition.y;
		Log.v(TAG,"d "+x +" "+y);
		if(inVisibleRegion(x,y)){
			MotionEvent viewEvent = MotionEvent.obtain(event);
			viewEvent.setLocation(x, y);
			boolean handled = view.onTouchEvent(viewEvent);		
			viewEvent.recycle();
			Log.v(TAG, "handled "+ handled);
			// The view may have changed state on touch, so the cached bitmap is discarded and a
			// redraw requested.
			recycle();
			getContainer().notifyOverlayChanged(this);
			return handled;
		}
		else{
			return super.onTouchEvent(event);
		}
	}

	private void recycle() {
	  if(viewCache!=null){
    if(!viewCache.isRecycled()){
      viewCache.recycle();
    }
    viewCache = null;
	  }
  }

  private boolean inVisibleRegion(float x, float y){
		return  x > 0 && x < view.getWidth() && y > 0 && y < view.getHeight();
	}

	public boolean onTouchEvent(float x, float y, int action) {
		return false;
	}

}
