/*
 * Shows one alarm from the launching intent as a marker on the map, with its description, time and
 * address in a details bar and the vehicle name in the top bar. The top-bar buttons open the
 * map-type dialog, recentre on the alarm, or go back. A logo image is switched between two
 * drawables by map type. The switch happens once from the stored default type when the map view is
 * set, and again on every later type change.
 */
package pl.valsaro.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.map.AbstractFinderMapActivity;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.MapType;
import pl.valsaro.map.overlay.SimpleOverlay;
import pl.valsaro.model.Alarm;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;
import pl.valsaro.view.SimpleDetailsBar;

public class AlarmOnMapActivity extends AbstractFinderMapActivity {

	private static final String ALARM_PARAM = "pl.finder.ALARM_PARAM";

	private Alarm alarm;

	private ImageView nokiaLogo;

	/**
	 * The only way to pass the alarm in; onCreate throws when the extra is missing.
	 */
	public static final Intent create(Context context, Alarm alarm) {
		Intent intent = new Intent(context, AlarmOnMapActivity.class);
		intent.putExtra(ALARM_PARAM, alarm);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_on_map);
		// Must be looked up before setMapView, because the override of setMapView calls
		// setProperLogo, which writes to nokiaLogo.
		this.nokiaLogo = (ImageView) findViewById(R.id.nokia_logo_alarm);
		setMapView((FinderMapView) findViewById(R.id.object_on_map_map_view));
		alarm = (Alarm) getIntent().getSerializableExtra(ALARM_PARAM);
		if (alarm == null) {
			throw new IllegalStateException(ALARM_PARAM
					+ " must be specified!");
		}
		SimpleDetailsBar alarmDetailsBar = (SimpleDetailsBar) findViewById(R.id.alarm_details_bar);
		alarmDetailsBar.setTitle(alarm.getEventDescription());
		// The details line reads as the formatted time, a comma and space, then the address.
		alarmDetailsBar.setDetails(TimeUtils.smartDateFormat(this,
				alarm.getTimestamp())
				+ ", " + alarm.getAddress());

		Typeface tfb = Typeface.createFromAsset(getAssets(),
				FinderApplication.TypeFaceBold);
		((TextView) findViewById(R.id.map_top_bar_text)).setTypeface(tfb);
		((TextView) findViewById(R.id.map_top_bar_text)).setText(alarm.getVehicleName());
		Drawable markerDrawable = getResources().getDrawable(R.drawable.alarm_marker);
		SimpleOverlay markerOverlay = new SimpleOverlay(markerDrawable);
		getMapView().addOverlay(markerOverlay);
		GeoPoint geoPoint = alarm.getLocation();
		// Longitude is passed first, then latitude, both in the point's 1e6 integer form.
		markerOverlay.setLocation1e6(geoPoint.getLongitude1e6(),
				geoPoint.getLatitude1e6());
		// Zooms to three levels below the map's maximum; a maximum of 18 would give level 15.
		getMapView().setLevel(getMapView().getMaxLevel() - 3);
		getMapView().moveMapCenterTo(geoPoint);
		findViewById(R.id.map_top_bar_map_type).setOnClickListener(
				buttonListener);
		findViewById(R.id.map_top_bar_center).setOnClickListener(buttonListener);
		findViewById(R.id.map_back).setOnClickListener(buttonListener);
	}

	/**
	 * As a field initializer it is assigned when the activity is constructed, so it is already set
	 * when onCreate registers it on the buttons.
	 */
	private final View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.map_top_bar_map_type) {
				displayMapTypeDialog();
			} else if (v.getId() == R.id.map_top_bar_center) {
				// Recentres on the alarm's location without changing the zoom level set in
				// onCreate.
				getMapView().moveMapCenterTo(alarm.getLocation());
			} else if (v.getId() == R.id.map_back) {
				handleOnBackPressed();
			}
		}
	};

	private void handleOnBackPressed() {
		onBackPressed();
	}
	
	@Override
	protected void setMapView(FinderMapView mapView) {
		super.setMapView(mapView);
        MapType type = FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType();
		Log.d("AOMA","setting map view to: " + type);
    	setProperLogo(type);
	}
	
	private void setProperLogo(MapType type) {
		// SCHEMATIC gets the blue drawable; every other map type gets the white one.
		int res = (type == MapType.SCHEMATIC ? R.drawable.here_blue : R.drawable.here_white);
		nokiaLogo.setImageResource(res);
    }
	
	@Override
    protected void onMapTypeChanged(MapType type) {
		Log.d("AOMA","setting proper logo for type: " + type);
    	setProperLogo(type);
    }
}
