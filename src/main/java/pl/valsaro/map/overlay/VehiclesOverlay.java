/*
 * Shows vehicles as map markers and clusters those that fall close together on screen below a zoom
 * threshold. setVehicles turns each vehicle into an item and clears the cache.
 * getGroupedOverlayItemsForScale wraps every item in its own group, merges nearby groups when
 * zoomed out, and caches the result per whole level. Focusing a vehicle by id works only at or
 * above the threshold, where every group holds one vehicle.
 */
package pl.valsaro.map.overlay;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Vehicle;
import pl.valsaro.utils.GroupIconFactory;
import pl.valsaro.utils.MathUtils;

public class VehiclesOverlay extends AbstractGroupedOverlay {
	private static final double MIN_DISTANCE = 30;
	private static final String TAG = VehiclesOverlay.class.getName();
	private final int groupLevelTreshold;		
	private List<OverlayItem> orginal;
	/**
	 * Keyed by the truncated level, clamped to the threshold; cleared whenever the vehicles
	 * change.
	 */
	private final Map<Integer, List<GroupedOverlayItem>> cache = new HashMap<Integer, List<GroupedOverlayItem>>();
	private final GroupIconFactory iconFactory;

	public void setVehicles(List<Vehicle> vehicles) {
		// Reads each vehicle's "Longitude" and "Latitude" columns; this must run before any
		// grouping, since the item list starts null.
		orginal = new LinkedList<OverlayItem>();
		for (Vehicle vehicle : vehicles) {
			GeoPoint point = GeoPoint.fromLonLat(vehicle.getFloat("Longitude"), vehicle.getFloat("Latitude"));
			OverlayItem item = new OverlayItem(point, "", "");
			item.setTag(vehicle);
			orginal.add(item);
		}
		cache.clear();
	}


	public VehiclesOverlay(GroupIconFactory iconFactory, int groupLevelTreshold) {
		this.iconFactory = iconFactory;
		this.groupLevelTreshold = groupLevelTreshold;	
	}
	
	@Override
	protected Drawable getItemMarker(GroupedOverlayItem overlayItem, boolean focus) {
		// A lone vehicle whose "EngineOn" column exists and is false gets the engine-off icon;
		// groups and other vehicles fall back to the superclass marker.
		if(overlayItem.getContainerSize() ==1){
			OverlayItem firstItem =  overlayItem.first();
			if(firstItem!= null && firstItem.getTag() instanceof Vehicle){
				Vehicle vehicle = (Vehicle) firstItem.getTag();
				if(vehicle.hasColumn("EngineOn") && !vehicle.getBoolean("EngineOn")){
					return iconFactory.getIconEngineOff(focus);				
				}
			}
		}
		return super.getItemMarker(overlayItem, focus);
	}
	
	
	@Override
	public List<GroupedOverlayItem> getGroupedOverlayItemsForScale(){
		int scale = (int) getContainer().getLevel();	
		// At threshold 14, levels 14.0 and 17.5 both map to key 14 and share one unmerged list,
		// while 12.8 maps to key 12 and is merged.
		if(scale >= groupLevelTreshold){
			scale = groupLevelTreshold;
		}
		if(cache.containsKey(scale)){
			return cache.get(scale);
		}
		List<GroupedOverlayItem> result;
		final List<GroupedOverlayItem> singleItemGroups = new LinkedList<GroupedOverlayItem>();
		for (OverlayItem item : orginal) {
			final GroupedOverlayItem groupedOverlayItem = new GroupedOverlayItem(new GeoPoint(), iconFactory);
			groupedOverlayItem.addItem(item);
			singleItemGroups.add(groupedOverlayItem);
		}
		
		if(getContainer().getLevel() < groupLevelTreshold){
			result = merge(singleItemGroups);
		}else{
			result = singleItemGroups;
		}
		cache.put(scale, result);		
		return result;
		
	}

	public GeoPoint moveFocusToVehicleAndGetGeoPoint(long vehicleId) {
			if(getContainer().getLevel() < groupLevelTreshold){
				Log.w(TAG,"scale should be at least 'CITY_ZOOM' to use this feature");
				return null;
			}
			List<GroupedOverlayItem> groups = getGroupedOverlayItemsForScale();
			for (GroupedOverlayItem groupedOverlayItem : groups) {				
				// The first item's tag is cast to Vehicle, which holds for items built by
				// setVehicles.
				if(!groupedOverlayItem.getItems().isEmpty() && ((Vehicle)groupedOverlayItem.getItems().get(0).getTag()).getId() == vehicleId){
					setFocused(groupedOverlayItem);
					return groupedOverlayItem.getPoint();
				}
			}
		return null;
	}


	private List<GroupedOverlayItem> merge(List<GroupedOverlayItem> list) {
		final List<GroupedOverlayItem> result  = new LinkedList<GroupedOverlayItem>();
		// Greedy single pass: each group joins the first kept group within range, or else becomes
		// a new kept group. Earlier merges are not revisited, so the result depends on input
		// order.
		for (GroupedOverlayItem groupedOverlayItem : list) {
			boolean add = true;
			for(GroupedOverlayItem added: result){
				if(isCloseEnough(groupedOverlayItem, added)){
					mergeItems(added, groupedOverlayItem);
					add = false;
					break;
				}
			}
			if(add){
				result.add(groupedOverlayItem);
			}
		}
		return result;
	}

	private void mergeItems(GroupedOverlayItem added,
			GroupedOverlayItem groupedOverlayItem) {
		for (OverlayItem item : groupedOverlayItem.getItems()) {
			added.addItem(item);
		}		
	}

	private boolean isCloseEnough(GroupedOverlayItem groupedOverlayItem, GroupedOverlayItem added) {
		getContainer().getProjection().toPixels(groupedOverlayItem.getPoint(), itemPosition, getContainer().getLevel());	
		// The first projection is copied out because the second call overwrites the same
		// itemPosition buffer.
		int x1 = itemPosition.x;
		int y1 = itemPosition.y;
		getContainer().getProjection().toPixels(added.getPoint(), itemPosition, getContainer().getLevel());	
		final double distance = MathUtils.distance(x1, y1, itemPosition.x, itemPosition.y);
		return distance < MIN_DISTANCE;
	}
}
