/*
 * Shows a single vehicle as one marker on the map, with its address and time in a details bar.
 * create puts the vehicle in the intent, and onCreate reads it back and fails if it is missing. It
 * then fills the bars, places the marker at the vehicle's "Longitude" and "Latitude" values, zooms
 * to three levels below the maximum and centres there. The button listener opens the map-type
 * dialog, re-centres on the same coordinates, or goes back.
 */
package pl.valsaro.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

import pl.valsaro.adapters.VehiclesListAdapter;
import pl.valsaro.map.AbstractFinderMapActivity;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.overlay.SimpleOverlay;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;
import pl.valsaro.view.SimpleDetailsBar;

public class VehicleOnMapActivity extends AbstractFinderMapActivity {
		
	public static final Intent create(final Context context, final Vehicle vehicle) {		
		final Intent intent = new Intent(context, VehicleOnMapActivity.class);
		// The cast needs the vehicle to be Serializable at runtime.
		intent.putExtra(VEHICLE_PARAM, (Serializable) vehicle);
		
		return intent;
	}
	
	private static final String VEHICLE_PARAM = "pl.finder.VEHICLE_PARAM";
	
	private static final String TAG = VehicleOnMapActivity.class.getSimpleName();
	
	private Vehicle vehicle;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_on_map);
		
		final FinderMapView mapView = (FinderMapView) findViewById(R.id.object_on_map_map_view);		
		setMapView(mapView);
		
		vehicle = (Vehicle) getIntent().getSerializableExtra(VEHICLE_PARAM);
		// Without a vehicle there is nothing to place, so the activity fails fast instead of
		// drawing an empty map.
		if(vehicle == null)
			throw new IllegalStateException(VEHICLE_PARAM + " must be specified!");
		
		Log.d(TAG, "loading activity with vehicle: " + vehicle);
		
		final SimpleDetailsBar detailsBar = (SimpleDetailsBar) findViewById(R.id.alarm_details_bar);
		detailsBar.setTitle(vehicle.getAddress());
		// Details read as formatted time, a comma, then the address; the title repeats the same
		// address.
		detailsBar.setDetails(TimeUtils.smartDateFormat(this, VehiclesListAdapter.getTime(vehicle)) + ", " +vehicle.getAddress());
		
		((TextView) findViewById(R.id.map_top_bar_text)).setText(VehiclesListAdapter.getNameRow(vehicle));
		
		final Drawable icon = getResources().getDrawable(R.drawable.group_marker);
		final SimpleOverlay simpleOverlay = new SimpleOverlay(icon);		
		getMapView().addOverlay(simpleOverlay);
		
		// fromLonLat takes longitude first. Both values come from the vehicle's generic float
		// fields looked up by name.
		final GeoPoint location = GeoPoint.fromLonLat(vehicle.getFloat("Longitude"), vehicle.getFloat("Latitude"));
		// The overlay takes the point in the 1e6 integer form that GeoPoint provides.
		simpleOverlay.setLocation1e6(location.getLongitude1e6(), location.getLatitude1e6());
		
		// Zoom is set before centring, three levels out from the closest zoom the map allows.
		getMapView().setLevel(getMapView().getMaxLevel() - 3);
		getMapView().moveMapCenterTo(location);
		
		findViewById(R.id.map_top_bar_map_type).setOnClickListener(buttonListener);		
		findViewById(R.id.map_top_bar_center).setOnClickListener(buttonListener);		
		findViewById(R.id.map_back).setOnClickListener(buttonListener);
	}
	
	private final View.OnClickListener buttonListener = new View.OnClickListener() {		
		public void onClick(final View v) {
			if (v.getId() == R.id.map_top_bar_map_type) {
				displayMapTypeDialog();
			} else if (v.getId() == R.id.map_top_bar_center) {
				// The position is recomputed from the vehicle on every press, so the centre button
				// always returns to the marker.
				final GeoPoint location = GeoPoint.fromLonLat(vehicle.getFloat("Longitude"), vehicle.getFloat("Latitude"));
				getMapView().moveMapCenterTo(location);
			} else if (v.getId() == R.id.map_back) {
				onBackPressed();
			}			
		}
	};
}
