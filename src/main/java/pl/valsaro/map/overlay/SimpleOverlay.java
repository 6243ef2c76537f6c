/*
 * Draws one drawable at a geographic position, with its bottom centre on the projected point. The
 * setLocation overloads only replace the stored position, and each onDraw projects it again at the
 * current level.
 */
package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import pl.valsaro.map.GeoPoint;

public class SimpleOverlay extends AbstractOverlay {	

	private final Point itemPosition = new Point();
	private final Drawable drawable;
	private GeoPoint location;

	public SimpleOverlay(Drawable meDrawable) {
		this.drawable = meDrawable;
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}


	public GeoPoint getMeLocation() {
		return location;
	}


	public void setLocation(GeoPoint location) {
		this.location = location;
	}
	
	public void setLocation(Location location){
		this.location = GeoPoint.fromLocation(location);		
	}
	
	public void setLocation(double longitude, double latitude) {
		// Both coordinates are narrowed to float before GeoPoint.fromLonLat converts them.
		this.location = GeoPoint.fromLonLat((float)longitude, (float)latitude);
	}
	
	public void setLocation1e6(int longitude, int latitude) {
		this.location = new GeoPoint(longitude, latitude);
	}

	public void onDraw(Canvas canvas) {


		// Nothing is drawn until a location has been set.
		if(location == null) {
			return;
		}

		getContainer().getProjection().toPixels(location, itemPosition, getContainer().getLevel());
		onDrawAt(canvas, drawable, itemPosition.x, itemPosition.y);
	}


	public void onDrawAt(Canvas canvas, Drawable drawable, int x, int y) {
		int restoreCount = canvas.save();
		// Shifting by half the width and the full height anchors the bottom centre: a 20×30 icon
		// at (100, 200) is drawn from (90, 170).
		canvas.translate(x - drawable.getIntrinsicWidth() / 2, y - drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		canvas.restoreToCount(restoreCount);
	}

	public boolean onTouchEvent(float x, float y, int action) {
		return false;
	}

}
