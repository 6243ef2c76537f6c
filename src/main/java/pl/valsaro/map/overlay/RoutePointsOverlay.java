/*
 * Places markers at trip endpoints: one at each trip's start plus one at the last trip's end.
 * size() derives the count, createItem maps each index to a point, and the drawable and origin
 * overrides handle the first and last markers separately.
 */
package pl.valsaro.map.overlay;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Trip;

public class RoutePointsOverlay extends AbstractItemizedOverlay<OverlayItem> {	
	private final List<Trip> trips = new ArrayList<Trip>();
	private boolean isDriving;
	private final Drawable startDrawable;
	private final Drawable endDrawable;
	private final Drawable stopDrawable;

	public RoutePointsOverlay(Drawable startDrawable, Drawable endDrawable,
			Drawable stopDrawable, Drawable stopFocusDrawable, boolean isDriving) {
		super(stopFocusDrawable);
		startDrawable.setBounds(0,0,startDrawable.getIntrinsicWidth(), startDrawable.getIntrinsicHeight());
		this.startDrawable = startDrawable;
		endDrawable.setBounds(0,0,endDrawable.getIntrinsicWidth(), endDrawable.getIntrinsicHeight());
		this.endDrawable = endDrawable;
		stopDrawable.setBounds(0,0,stopDrawable.getIntrinsicWidth(), stopDrawable.getIntrinsicHeight());
		this.stopDrawable = stopDrawable;
		this.isDriving = isDriving;
	}	
	
	public void setTrips(List<Trip> trip){
		// A null list is ignored and leaves the previous trips in place; otherwise the trips are
		// copied into the overlay's own list.
		if(trip!=null){
			trips.clear();
			trips.addAll(trip);
			getContainer().notifyOverlayChanged(this);
		}
	}

	@Override
	protected Drawable getItemDrawable(int i, boolean focus) {
		if(size() > 1){
		if(i == 0){
			return startDrawable;
		}else if(i == size() -1){
			return endDrawable;
		}
		}
		return super.getItemDrawable(i, focus);
	}

	@Override
	protected void applyOrigin(int index, Drawable drawable, Point poi) {
		// Only the first marker, and the last one when not driving, goes through the superclass
		// origin adjustment.
		if(size() > 1 && (index == 0 || (!isDriving && index == size() -1))){
			super.applyOrigin(index, drawable, poi);
		}
	}



	@Override
	protected OverlayItem createItem(int i) {
		GeoPoint point;
		// Index trips.size() is the extra marker: with 3 trips, indices 0–2 are trip starts and 3
		// is the end of trip 2.
		if(i==trips.size()){
			point = trips.get(i-1).getEnd();
		}else{
			point = trips.get(i).getStart();
		}
		OverlayItem item = new OverlayItem(point);
		item.setMarker(stopDrawable);
		return item;
	}

	@Override
	public int size() {
		if(trips.isEmpty()){
			return 0;
		}else if(trips.size() == 1){
			Trip trip = trips.get(0);
			// A single round trip, whose start and end addresses are equal, gets one marker
			// instead of two.
			if(trip.getStartAdress().equals(trip.getEndAdress())){
				return 1;
			}
		}
			return trips.size() + 1;
	}
}
