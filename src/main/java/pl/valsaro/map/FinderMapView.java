/*
 * A tiled map view that draws overlays, routes touches to them and switches map types. The
 * constructor installs a tile renderer and a Mercator projection; setMapType hands the type to the
 * base view and the renderer, then redraws.
 */
package pl.valsaro.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.map.overlay.AbstractOverlay;
import pl.valsaro.map.overlay.OverlayContainer;
import pl.valsaro.map.tile.AbstractTileRenderer;
import pl.valsaro.map.tile.EmptyTileRenderer;

public class FinderMapView extends TiledMapView implements OverlayContainer {
    /**
     * Type of map that is used for rendering.
     */
    private MapType mapType;
    private final AbstractTileRenderer renderer;
    private final List<AbstractOverlay> overlays = new ArrayList<AbstractOverlay>();

    public FinderMapView(Context context) {
	this(context, null);
    }

    public FinderMapView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public FinderMapView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	// In a layout editor preview an empty renderer replaces the network-backed one.
	if (!isInEditMode()) {
	    renderer = new FinderTileRenderer(context);
	} else {
	    renderer = new EmptyTileRenderer(context);
	}
	setTileRenderer(renderer);
	setProjection(new MercatorProjection(this));
    }

    /**
     * Sets the type of map layer.
     * 
     * @param mapType
     *            map type to be set
     */
    public void setMapType(MapType mapType) {
	// Repeating the current type returns at once, so tiles are not cleared and reloaded; mapType
	// must not be null, since ordinal() is called on it.
	if (this.mapType != mapType) {
	    this.mapType = mapType;
	    setType(mapType.ordinal());
	    renderer.setType(mapType);
	    int scrX = getScrollX();
	    int scrY = getScrollY();
	    recomputeVisibleTiles(scrX, scrY);
	    postInvalidate();
	}
    }

    public MapType getMapType() {
	return mapType;
    }

    @Override
    public void addOverlay(AbstractOverlay overlay) {
	overlay.setContainer(this);
	overlays.add(overlay);
    }

    @Override
    public boolean removeOverlay(AbstractOverlay overlay) {
	overlay.setContainer(null);
	return overlays.remove(overlay);
    }

    @Override
    public void notifyOverlayChanged(AbstractOverlay overlay) {
	postInvalidate();
    }

    @Override
    protected boolean onTouchOnMapEvent(MotionEvent event) {
	for (AbstractOverlay overlay : overlays) {
	    // Each overlay gets its own copy in map coordinates, recycled right after, so the caller's
	    // event is left untouched.
	    MotionEvent tranformedEvent = MotionEvent.obtain(event);
	    // The scroll point sits at the view centre: scroll (1000, 500), a 480x800 view and a touch
	    // at (240, 400) give (1000, 500).
	    float mapX = getScrollX() - getWidth() / 2 + event.getX();
	    float mapY = getScrollY() - getHeight() / 2 + event.getY();
	    tranformedEvent.setLocation(mapX, mapY);
	    boolean result = overlay.onTouchEvent(tranformedEvent);
	    tranformedEvent.recycle();
	    if (result == true) {
		return true;
	    }
	    // The first overlay handling the event in either form stops the loop, so earlier-added
	    // overlays get touches first.
	    result = overlay.onTouchEvent(mapX, mapY, event.getAction());
	    if (result == true) {
		return true;
	    }
	}
	return false;
    }

    @Override
    protected void onDrawOnMap(Canvas canvas) {
	// Drawn in insertion order, so later-added overlays appear on top.
	for (AbstractOverlay overlay : overlays) {
	    overlay.onDraw(canvas);
	}
    }

}
