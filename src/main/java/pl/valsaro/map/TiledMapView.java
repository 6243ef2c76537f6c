/*
 * Shows a pannable, zoomable tiled map on top of TiledView's tile drawing, where the scroll
 * position is the map pixel under the view center. Touches go first to an overridable hook, then
 * to the platform GestureDetector (double tap, fling) and to a GestureRecognizer whose scroll,
 * pinch and multitap gestures pan, set a level or zoom out. Zoom steps animate through the Scaler,
 * advanced in onDraw, while flings and moves run in the Scroller, advanced in computeScroll. Both
 * end in scrollTo or setLevel, which clamp to the world bounds, update the zoom buttons and notify
 * the MapCenterListener. A Projection must be set before any call that converts GeoPoints.
 */
package pl.valsaro.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import pl.valsaro.map.gestures.AbstractGesture;
import pl.valsaro.map.gestures.GestureRecognizer;
import pl.valsaro.map.gestures.GestureRecognizerListener;
import pl.valsaro.map.gestures.MultitapGesture;
import pl.valsaro.map.gestures.PinchGesture;
import pl.valsaro.map.gestures.Scaler;
import pl.valsaro.map.gestures.ScrollGesture;
import pl.valsaro.map.gestures.ZoomButtonsController;
import pl.valsaro.map.tile.TiledView;

public class TiledMapView extends TiledView {
	private static final boolean HAS_BOUNDS = true;
	/**
	 * Pixel extent of the whole map at the current level, with its corner at 0,0; recomputed by
	 * updateWorldBounds before each clamp and after each level change.
	 */
	private final Rect worldBounds = new Rect();
	private final GestureDetector gestureDetector;
	private final GestureRecognizer gestureRecognizer;
	/**
	 * Set while a multi-finger scroll is seen, so the first single-finger scroll after it is
	 * skipped instead of being applied as a pan.
	 */
	private boolean hasPreviouslyMultitouch = false;
	private final MapController mapController;
	private MapCenterListener mapCenterListener;
	private Projection projection;
	private boolean scrollingEnabled = true;
	private final Scroller scroller;
	private final Scaler scaler;
	/**
	 * Milliseconds per zoom step; a stacked step lengthens a running animation by this much.
	 */
	public static final int ZOOM_ANIMATION_DURATION = 300;
	private final ZoomButtonsController zoomController;

	public TiledMapView(Context context) {
		this(context, null);
	}

	public TiledMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TiledMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new LinearInterpolator());
		scaler = new Scaler(new LinearInterpolator());
		zoomController = new ZoomButtonsController(this);
		zoomController.setOnZoomListener(new ZoomListener());
		gestureDetector = new GestureDetector(context,
				new GestureDetectorListener());
		gestureRecognizer = new GestureRecognizer();
		gestureRecognizer.addListener(new GestureRecognizerListenerImpl());
		gestureRecognizer.addGesture(new ScrollGesture(
				new ScrollGesture.ScrollGestureListener() {
					@Override
					public boolean onScroll(int pointersCount, int idpointer,
							float dx, float dy) {
						// Multi-finger moves never pan, and the first single-pointer move after
						// them is dropped once; after that, only pointer id 0 pans, by the negated
						// delta so the map follows the finger.
						if (pointersCount > 1) {
							hasPreviouslyMultitouch = true;
							return true;
						}
						if (hasPreviouslyMultitouch) {
							hasPreviouslyMultitouch = false;
							return true;
						}
						if (idpointer == 0) {
							scrollBy((int) -dx, (int) -dy);
						}
						return false;
					}

				}));
		gestureRecognizer.addGesture(new PinchGesture());
		gestureRecognizer.addGesture(new MultitapGesture());
		mapController = new MapController(this);
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void pause() {
		super.pause();
	}

	public MapController getMapController() {
		return mapController;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public void setMapCenterListener(MapCenterListener listener) {
		this.mapCenterListener = listener;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * The scroll position is the center pixel, so it converts straight to a GeoPoint; this needs
	 * setProjection to have been called.
	 */
	public GeoPoint getMapCenter() {
		return getProjection().fromPixels(getScrollX(), getScrollY(),
				getLevel());
	}

	@Override
	protected void onDetachedFromWindow() {
		hideZoomControls();
		super.onDetachedFromWindow();
	}

	public void hideZoomControls() {
		zoomController.setVisible(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			gestureRecognizer.setDomainSize(left, top, right, bottom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With scrolling off, every event goes to the base class: no zoom buttons, no gestures.
		if (!scrollingEnabled) {
			return super.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			zoomController.setVisible(true);
		}
		// The subclass hook sees the event first; returning true skips both detectors.
		if (onTouchOnMapEvent(event)) {
			return true;
		}
		boolean consumed = false;
		// The GestureDetector only gets single-pointer events, while the recognizer gets every
		// event.
		if (event.getPointerCount() == 1) {
			consumed = gestureDetector.onTouchEvent(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger cancels the detector's tap, so two quick two-finger taps (zoom out
			// twice) do not also make a double tap (zoom in).
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			gestureDetector.onTouchEvent(cancel);
			cancel.recycle();
		}
		gestureRecognizer.onTouchEvent(event);
		if (consumed) {
			return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saved = canvas.save();
		// The map is drawn relative to the view center
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		// Tiles are drawn without antialiasing while a zoom animation runs.
		getTileRenderer().setAntialiased(scaler.isFinished());
		super.onDraw(canvas);
		onDrawOnMap(canvas);
		canvas.restoreToCount(saved);
		// Each animation frame applies the interpolated scale about the stored origin.
		if (!scaler.isFinished()) {
			setLevel(scaler.getCurrScale(), scaler.getScaleOrigin().x, scaler
					.getScaleOrigin().y);
		}
		if (scaler.computeScale()) {
			// When the animation has just finished with a real change of scale, the exact final
			// level is applied; postInvalidate then requests the next frame.
			if (scaler.isFinished() && (scaler.getStartScale() - scaler.getFinalScale()) != 0) {
				setLevel(scaler.getFinalScale(), scaler.getScaleOrigin().x,
						scaler.getScaleOrigin().y);
			}
			postInvalidate();
		}
	}

	public boolean zoomIn() {
		return zoomIn(0, 0);
	}

	/**
	 * The anchor is an offset from the view center. If an animation is running, its target grows
	 * by one level and it gets 300 ms more, so quick taps stack: heading to 4, another tap
	 * retargets to 5. Otherwise it animates to min(level + 1, max), so 4.6 with max 5 goes to 5.
	 * Zoom-in stays disabled until setLevel re-checks the buttons.
	 */
	public boolean zoomIn(int anchorX, int anchorY) {
		if (getTileRenderer().getLevelFloor() >= getTileRenderer().getMaxLevel()) {
			return false;
		}
		zoomController.setZoomInEnabled(false);
		postInvalidate();
		// The origin is overwritten even mid-animation, so the latest anchor wins.
		scaler.getScaleOrigin().x = anchorX;
		scaler.getScaleOrigin().y = anchorY;
		if (!scaler.isFinished()) {
			if (scaler.getFinalScale() >= getTileRenderer().getMaxLevel()) {
				return false;
			}
			scaler.extendDuration(ZOOM_ANIMATION_DURATION);
			scaler.setFinalScale(scaler.getFinalScale() + 1f);
		} else {
			float maxLevel = getTileRenderer().getMaxLevel();
			float nextLevel = Math.min(getLevel() + 1f, maxLevel);
			scaler.startScale(getLevel(), nextLevel,
					ZOOM_ANIMATION_DURATION);
			postInvalidate();
		}
		return true;
	}

	public boolean zoomOut() {
		return zoomOut(0, 0);
	}

	/**
	 * Mirrors zoomIn: refused at the minimum floor level, stacks a one-level step onto a running
	 * animation, and otherwise starts a new 300 ms step.
	 */
	public boolean zoomOut(int anchorX, int anchorY) {
		if (getTileRenderer().getLevelFloor() <= getTileRenderer().getMinLevel()) {
			return false;
		}
		zoomController.setZoomOutEnabled(false);
		postInvalidate();
		scaler.getScaleOrigin().x = anchorX;
		scaler.getScaleOrigin().y = anchorY;
		if (!scaler.isFinished()) {
			if (scaler.getFinalScale() <= getTileRenderer().getMinLevel()) {
				return false;
			}

			scaler.extendDuration(ZOOM_ANIMATION_DURATION);
			scaler.setFinalScale(scaler.getFinalScale() - 1f);
		} else {
			float minLevel = getTileRenderer().getMinLevel();
			float lowestLevel = Math.min(getLevel() + 1f, minLevel);
			// The target is one level below the current one, but never below lowestLevel.
			scaler.startScale(getLevel(), Math.max(getLevel() - 1f, lowestLevel),
					ZOOM_ANIMATION_DURATION);
			postInvalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each fling step goes through the clamped scrollTo, which can stop the fling at a
			// bound.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		updateWorldBounds();
		int halfWidth = getWidth() / 2;
		int halfHeight = getHeight() / 2;
		int maxX = worldBounds.right - halfWidth;
		int maxY = worldBounds.bottom - halfHeight;
		// Keep the view center inside the world bounds
		if (HAS_BOUNDS) {
			if (x >= maxX) {
				scroller.forceFinished(true);
				x = maxX;
			}
			if (x <= halfWidth) {
				x = halfWidth;
			}
			if (y >= maxY) {
				scroller.forceFinished(true);
				y = maxY;
			}
			if (y <= halfHeight) {
				y = halfHeight;
			}
		}
		postInvalidate();
		super.scrollTo(x, y);
		// The listener fires on every scroll, including each frame of a fling.
		if (mapCenterListener != null) {
			mapCenterListener.onMapCenterChanged(this);
		}
	}

	@Override
	protected void recomputeVisibleTiles(int x, int y) {
		// The base class expects the top-left corner, so the center position is shifted back by
		// half the view.
		super.recomputeVisibleTiles(x - getWidth() / 2, y - getHeight() / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Tiles are recomputed only when the size really changed.
		if (w - oldw != 0 || h - oldh != 0) {
			int x = getScrollX();
			int y = getScrollY();
			recomputeVisibleTiles(x, y);
		}
	}

	public void moveTo(float lon, float lat) {
		moveMapCenterTo(GeoPoint.fromLonLat(lon, lat));
	}

	public void moveTo(Location location) {
		moveMapCenterTo(GeoPoint.fromLocation(location));
	}

	public void moveMapCenterTo(GeoPoint mapCenter) {
		// The target pixel at the current level becomes the new scroll position.
		Point center = projection.toPixels(mapCenter, null, getLevel());
		int dx = center.x - getScrollX();
		int dy = center.y - getScrollY();
		// Jump directly when the target is more than three screens away
		if ((Math.abs(dx) > (getWidth() * 3)) || (Math.abs(dy) > (getHeight() * 3))) {
			scrollTo(center.x, center.y);
		} else {
			scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
		}
		postInvalidate();
	}

	public void setMapCenter(GeoPoint mapCenter) {
		Point center = projection.toPixels(mapCenter, null, getLevel());
		scrollTo(center.x, center.y);
		postInvalidate();
	}

	public void setMapCenter(GeoPoint center, float zoomLevel) {
		// The center is converted at the old level, before the new level is applied with focus
		// 0,0.
		Point centerPixels = projection.toPixels(center, null,
				getLevel());
		scrollTo(centerPixels.x, centerPixels.y);
		setLevel(zoomLevel, 0, 0);
	}

	@Override
	public void setLevel(float level, int focusX, int focusY) {
		// Stops any running fling or animated move before the level changes.
		scroller.forceFinished(true);
		int oldLevel = getLevelFloor();
		super.setLevel(level, focusX, focusY);
		checkZoomButtons();
		int nextLevel = (int)Math.floor(level);
		updateWorldBounds();
		// Notifies only when the integer floor level changes: 3.2 to 3.8 stays silent, 3.8 to 4.1
		// fires.
		if (mapCenterListener != null && oldLevel - nextLevel != 0) {
			mapCenterListener.onMapCenterChanged(this);
		}
	}

	protected void updateWorldBounds() {
		float scale = getTileRenderer().getLevelTrunk() + 1f;
		int cols = getTileRenderer().getTilesCountX(getLevelFloor());
		int rows = getTileRenderer().getTilesCountY(getLevelFloor());
		getWorldBound().left = 0;
		getWorldBound().top = 0;
		// Width = tile width × (levelTrunk + 1) × column count; with 256 px tiles, levelTrunk 0.5
		// and 4 columns, that is 256 × 1.5 × 4 = 1536.
		getWorldBound().right = (int) (getTileRenderer().getTileWidth() * scale * cols);
		getWorldBound().bottom = (int) (scale * getTileRenderer().getTileHeight() * rows);
	}

	protected Rect getWorldBound() {
		return worldBounds;
	}

	private void checkZoomButtons() {
		// Each button is enabled only while the floor level has room to move toward its limit.
		zoomController.setZoomOutEnabled(getTileRenderer().getLevelFloor() > getTileRenderer().getMinLevel());
		zoomController.setZoomInEnabled(getTileRenderer().getLevelFloor() < getTileRenderer().getMaxLevel());
	}

	/**
	 * Called after the tiles are drawn, with the canvas origin at the view center; the translation
	 * is undone afterwards.
	 */
	protected void onDrawOnMap(Canvas canvas) {

	}

	/**
	 * Returning true consumes the event before any gesture handling.
	 */
	protected boolean onTouchOnMapEvent(MotionEvent event) {
		return false;
	}

	public interface MapCenterListener {
		public void onMapCenterChanged(TiledMapView map);
	}

	private class ZoomListener implements ZoomButtonsController.OnZoomListener {
		@Override
		public void onVisibilityChanged(boolean visible) {
		}

		@Override
		public void onZoom(boolean zoomIn) {
			// Button zooms use anchor 0,0, the view center.
			if (zoomIn) {
				zoomIn();
			} else {
				zoomOut();
			}
		}
	}

	private class GestureDetectorListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Zooms in toward the tapped point, given as an offset from the view center.
			return zoomIn((int) (event.getX(0) - getWidth() / 2.0),
					(int) (event.getY(0) - getHeight() / 2.0));
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			// Velocity is negated and divided by three: a 1500 px/s swipe to the right scrolls
			// left at 500 px/s. The wide fling limits leave clamping to scrollTo.
			int vx = -((int) velocityX) / 3;
			int vy = -((int) velocityY) / 3;
			scroller.fling(getScrollX(), getScrollY(), vx, vy, 0,
					Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx,
				float dy) {
			// Panning is done by the recognizer's ScrollGesture, not here.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	private class GestureRecognizerListenerImpl implements
			GestureRecognizerListener {
		@Override
		public void onGestureRecognized(AbstractGesture gesture) {
			if (gesture instanceof PinchGesture) {
				processPinch((PinchGesture) gesture);
			} else if (gesture instanceof MultitapGesture) {
				// A multitap zooms out around the view center.
				zoomOut(0, 0);
			}
		}

		private static final float PINCH_TRESHOLD = 0.05f;

		/**
		 * Level when the current pinch began, or -1 between pinches; set on the first recognized
		 * event and reset when the gesture completes.
		 */
		private float pinchStartZoom = -1;

		private void processPinch(PinchGesture gesture) {
			if (pinchStartZoom < 0) {
				pinchStartZoom = getLevel();
			}
			float pinch = gesture.getPinch();
			// Pinches under the threshold are ignored, but a completed gesture still resets the
			// start level.
			if (Math.abs(pinch) < PINCH_TRESHOLD) {
				if (gesture.isCompleted()) {
					pinchStartZoom = -1;
				}
				return;
			}
			// The level moves two levels per unit of pinch from the start level: start 3 with
			// pinch 0.4 gives 3.8. The focus is turned into an offset from the view center.
			float level = pinchStartZoom + pinch * 2;
			int focusX = gesture.getPinchCenter().x - getWidth() / 2;
			int focusY = gesture.getPinchCenter().y - getHeight() / 2;
			setLevel(level, focusX, focusY);
			if (gesture.isCompleted()) {
				pinchStartZoom = -1;
			}
		}

	}

}
