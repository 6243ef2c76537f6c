/*
 * Shows one vehicle's live state and refreshes it from a VehicleDownloader: gauges for speed,
 * fuel, temperature and odometer, a plate, text rows and a non-scrolling map. The vehicle arrives
 * as a serializable extra built by create. onCreate binds views and fonts, then initView fills
 * them, and each onVehiclePositionsUpdated callback replaces the vehicle and calls initView again.
 * Which gauge rows appear is decided by shouldSkip against the columns list, which updateColumns
 * rebuilds on every initView. The downloader runs only between onResume and onPause, and the
 * caller gets back the refreshed vehicle, a vehicle id to show on the map, or a back-to-list flag,
 * with RESULT_CANCELED until one of these is set.
 */
package pl.valsaro.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.VehiclesListAdapter;
import pl.valsaro.configuration.Configuration;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.overlay.SimpleOverlay;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.model.Vehicle;
import pl.valsaro.net.api.Columns;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;
import pl.valsaro.view.gauge.DistanceWidget;
import pl.valsaro.view.gauge.FuelWidget;
import pl.valsaro.view.gauge.PlateWidget;
import pl.valsaro.view.gauge.SpeedometerWidget;
import pl.valsaro.view.gauge.TemperatureWidget;

public class VehicleDetailsActivity extends LifecycleActivity implements
		View.OnClickListener, VehicleDownloader.VehicleDownloaderListener {
	/**
	 * A Country column equal to this value is skipped by shouldSkip; the match uses equals, so it
	 * is exact and case-sensitive.
	 */
	private static final String POLAND_STRING = "Polska";

	/**
	 * Extra key under which create stores the vehicle and onCreate reads it back; both sides must
	 * use this constant.
	 */
	private static final String VEHICLE_PARAM = "pl.finder.activities.VehicleDetailsActivity.VEHICLE_PARAM";

	private static final String TAG = VehicleDetailsActivity.class
			.getSimpleName();

	private LinearLayout columnsList;

	/**
	 * Vehicle currently shown, set from the intent in onCreate and replaced by each non-empty
	 * download result; every fill and click handler reads it, so it must be non-null once onCreate
	 * has run.
	 */
	private Vehicle vehicle;
	private FinderMapView mapView;
	private SimpleOverlay vehicleOverlay;

	private TextView temperatureLabel;
	private TemperatureWidget temperature;

	private TextView fuelLabel;
	private FuelWidget fuel;

	private TextView speedometerLabel;
	private SpeedometerWidget speedometer;
	private PlateWidget plate;
	private DistanceWidget odometer;

	/**
	 * Column names the user wants shown, rebuilt in place by updateColumns on each initView and
	 * read by shouldSkip; order follows the category items and a name can appear more than once.
	 */
	private final List<String> columns = new ArrayList<String>();

	/**
	 * Builds the launch intent; the vehicle is cast to Serializable, so Vehicle must implement it
	 * or the cast throws ClassCastException.
	 */
	public final static Intent create(Context context, Vehicle vehicle) {
		Intent i = new Intent(context, VehicleDetailsActivity.class);
		i.putExtra(VEHICLE_PARAM, (Serializable) vehicle);
		return i;
	}

	public static final int VEHICLE_DETAILS_SHOW_ON_MAP_RESULT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_details);

		findViewById(R.id.details_trips).setOnClickListener(this);

		columnsList = (LinearLayout) findViewById(R.id.details_columns);

		// Loaded once here for the static labels; initView and setValueOrHide create their own
		// typefaces from assets on each call.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				FinderApplication.TypeFaceCommon);

		// The argument is in seconds, so this screen refreshes every 10 s instead of the
		// downloader's 60 s default; the shared busy window still applies.
		downloader = new VehicleDownloader(10);
		downloader.setVehicleDownloaderListener(this);

		// Trips and alarms stay hidden until initView runs a few lines below and shows them again.
		hideTopBarControls();

		findViewById(R.id.details_alarms).setOnClickListener(this);
		findViewById(R.id.details_back).setOnClickListener(this);

		speedometer = (SpeedometerWidget) findViewById(R.id.details_speedometer);
		speedometerLabel = (TextView) findViewById(R.id.details_speed_label);
		speedometerLabel.setTypeface(tf);

		fuel = (FuelWidget) findViewById(R.id.details_fuel);
		fuelLabel = (TextView) findViewById(R.id.details_fuel_label);
		fuelLabel.setTypeface(tf);

		temperature = (TemperatureWidget) findViewById(R.id.details_temperature);
		temperatureLabel = (TextView) findViewById(R.id.details_temperature_label);
		temperatureLabel.setTypeface(tf);

		plate = (PlateWidget) findViewById(R.id.details_plate);
		odometer = (DistanceWidget) findViewById(R.id.details_odometer);

		// The map is looked up inside columnsList, so the layout must place it in that container;
		// with scrolling off, a tap reaches onClick and becomes showOnMap.
		mapView = (FinderMapView) columnsList
				.findViewById(R.id.vehicle_map_view);
		mapView.setScrollingEnabled(false);
		mapView.setOnClickListener(this);

		Drawable markerIcon = getResources().getDrawable(
				R.drawable.group_marker);
		// The single overlay holds the one marker; addMapView only moves it, so it is added to the
		// map just once.
		vehicleOverlay = new SimpleOverlay(markerIcon);
		mapView.addOverlay(vehicleOverlay);

		{
			TextView lbl = ((TextView) findViewById(R.id.details_odometer_label));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_plate_label));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_signals_label));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_update_time));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_driver));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_address));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_position));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_status));
			lbl.setTypeface(tf);
		}
		{
			TextView lbl = ((TextView) findViewById(R.id.details_phone));
			lbl.setTypeface(tf);
		}

		// Must come after every view lookup above because initView writes into those fields, and
		// the intent must carry the extra from create since initView dereferences the vehicle at
		// once.
		this.vehicle = (Vehicle) getIntent().getSerializableExtra(VEHICLE_PARAM);
		initView(vehicle);

		// Default outcome; a download result, a map tap or the back key later replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for an immediate fetch. The downloader still defers it until 6 s have passed since
		// any instance's last request.
		downloader.startPeriodicUpdate(true, vehicle.getId());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the in-flight task and the pending tick so no callbacks arrive while paused;
		// onResume starts the cycle again.
		downloader.stopPeriodicLocationUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.details_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.vehicles_menu_referesh);
		// Refresh is disabled while the downloader reports busy, which includes the window after
		// any instance's last request, not only a running task.
		item.setEnabled(!downloader.isBusy());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_logout:
			logout();
			break;
		case R.id.vehicles_menu_referesh:
			// Restarts the cycle with an immediate request for this vehicle; if the busy window is
			// open the request is deferred, not dropped.
			downloader.startPeriodicUpdate(true, vehicle.getId());
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void hideTopBarControls() {
		findViewById(R.id.details_trips).setVisibility(View.GONE);
		findViewById(R.id.details_alarms).setVisibility(View.GONE);
	}

	private void showTopBarControls() {
		findViewById(R.id.details_trips).setVisibility(View.VISIBLE);
		findViewById(R.id.details_alarms).setVisibility(View.VISIBLE);
	}

	private VehicleDownloader downloader;

	@Override
	public void onVehicleDownloadStarted() {

	}

	@Override
	public void onVehicleDownloadError(int errorCode) {
		Log.d(TAG, "details download error: " + errorCode);
	}

	@Override
	public void onVehiclePositionsUpdated(List<Vehicle> vehicles) {
		// An empty list keeps the current vehicle and result. Only the first entry is used, since
		// the downloader was started with this vehicle's id alone.
		if (vehicles.isEmpty()) {
			return;
		}
		vehicle = vehicles.get(0);
		// Publishes the refreshed vehicle as the activity result; showOnMap or the back key may
		// replace it later.
		Intent data = new Intent();
		data.putExtra("pl.finder.VEHICLE", (Serializable) vehicle);
		setResult(RESULT_OK, data);
		initView(vehicle);
	}
	
	/**
	 * Why the last shouldSkip call returned true, used only in a debug log; the last two skip
	 * rules leave the previous reason in place.
	 */
	private String skipReason;

	/**
	 * Walks the default category items and then the user's selected items, or the optional items
	 * when none are selected. A selected item appends its columns; an unselected one removes them,
	 * so a later unselected item hides a column an earlier one added. Example: A selected with
	 * {Speed, Fuel} then B unselected with {Fuel} gives [Speed]. remove drops one occurrence, so a
	 * column added by two selected items survives a single removal.
	 */
	private void updateColumns(List<String> columns) {
        List<CategoryItem> categoryItems = new LinkedList<CategoryItem>(Columns.Vehicle.getDefaultColumns());
        
        List<CategoryItem> optional = FinderApplication.Tools.getSessionController().getPreferences().getSelectedColumns();
        if (optional == null || optional.isEmpty()) {
        	optional = Columns.Vehicle.getOptionalColumns(); 
        }
        // Guards against getOptionalColumns itself returning null.
        if (optional != null) {
        	categoryItems.addAll(optional);
        }
        
        columns.clear();
        for (CategoryItem ci : categoryItems) {
            List<String> list = Arrays.asList(ci.getColumns());
            if (ci.isSelected()) {
                columns.addAll(list);
            } else {
                for (String str : list) {
                    if (columns.contains(str)) {
                        columns.remove(str);
                    }
                }
            }
        }
    }

	/**
	 * Called again on each download result, so every row's visibility is set both ways: a row
	 * hidden for one vehicle state must reappear later. The engine icon reads the parameter; the
	 * helpers below read the field assigned further down.
	 */
	public void initView(Vehicle vehicle) {
		// Must run before any shouldSkip below, which reads the rebuilt list.
		updateColumns(columns);
		showTopBarControls();

		ImageView engine = (ImageView) columnsList.findViewById(R.id.details_engine_status);
		if (vehicle.getBoolean("EngineOn")) {
			engine.setImageResource(R.drawable.icon_engine_on);
		} else {
			engine.setImageResource(R.drawable.icon_engine_off);
		}

		// Assigned before addAddress, addMapView and shouldSkip, which read the field rather than
		// the parameter.
		this.vehicle = vehicle;
		String vehicleName = vehicle.getString("Name");
		((TextView) findViewById(R.id.details_title)).setText(vehicleName);
		Typeface tfb = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceBold);
		((TextView) findViewById(R.id.details_title)).setTypeface(tfb);
		addAddress();
		addMapView();

		if (shouldSkip("Speed")) {
			columnsList.findViewById(R.id.details_row_speed).setVisibility(View.GONE);
		} else {
			columnsList.findViewById(R.id.details_row_speed).setVisibility(View.VISIBLE);
			// The gauge gets the speed truncated toward zero, e.g. 57.9 gives 57, while the label
			// formats the full float through TimeUtils.
			float speedKph = vehicle.getFloat("Speed");
			speedometer.setValue((int) speedKph);
			speedometer.invalidate();
			speedometerLabel.setText(getString(R.string.speed) 
					+ ": " 
					+ TimeUtils.getSpeedFormat(this, speedKph));
		}

		// The row is hidden only when both fuel columns are skipped. Each value is then read only
		// when it is not skipped itself (an empty value is absent), and -1 marks absent.
		if (shouldSkip("Fuel") && shouldSkip("FuelInLiters")) {
			findViewById(R.id.details_row_fuel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.details_row_fuel).setVisibility(View.VISIBLE);
			float fuelInLiters = -1F;
			if (!shouldSkip("FuelInLiters")) {
				fuelInLiters = vehicle.getFloat("FuelInLiters");
			}
			int fuelInProcents = -1;
			if (!shouldSkip("Fuel")) {
				fuelInProcents = vehicle.getInteger("Fuel");
			}
			
			// Liters win over percent in the label when positive: 40.7 l with 65 % shows 40l. A
			// liter value of 0 falls back to percent, and with neither present the label keeps its
			// previous text; the gauge only ever shows percent.
			if (fuelInLiters > 0) {
				fuelLabel.setText(getString(R.string.fuel) + ": " + ((int)fuelInLiters) + "l");
			} else if (fuelInProcents != -1){
				fuelLabel.setText(getString(R.string.fuel) + ": "
						+ fuelInProcents + "%");
			}
			
			if (fuelInProcents != -1) {				
				fuel.setValue(fuelInProcents);
				fuel.invalidate();
			}
		}

		if (shouldSkip("Temperature1")) {
			findViewById(R.id.details_row_temp).setVisibility(View.GONE);
		} else {
			findViewById(R.id.details_row_temp).setVisibility(View.VISIBLE);
			// The cast truncates toward zero, so -95.5 becomes -95 and is handled as special too;
			// the label formats the original float.
			float tempInCelsius = vehicle.getFloat("Temperature1");
			int tempInteger = (int) tempInCelsius;

			// -98 and -95 are special values; the gauge is hidden for them
			if (tempInteger == -98 || tempInteger == -95) {					
				findViewById(R.id.details_temperature_label).setVisibility(View.GONE);
				temperature.setVisibility(View.GONE);
			} else {
				findViewById(R.id.details_temperature_label).setVisibility(View.VISIBLE);
				temperature.setVisibility(View.VISIBLE);
				temperature.setValue(tempInteger);
				temperature.invalidate();
				temperatureLabel.setText(getString(R.string.temperature) + ": "
						+ TimeUtils.getTemperatureFormat(this, tempInCelsius));
			}
		}

		if (shouldSkip("Odometer")) {
			columnsList.findViewById(R.id.details_row_odometer).setVisibility(View.GONE);
			Log.d("prefs-impl", "skipping odo, reason: " + skipReason);
		} else {
			columnsList.findViewById(R.id.details_row_odometer).setVisibility(View.VISIBLE);
			// Read as a float and truncated to whole units for the widget.
			int kilometers = (int) vehicle.getFloat("Odometer");
			odometer.setValue(kilometers);
			odometer.invalidate();
		}
		if (shouldSkip("RegistrationPlate")) {
			columnsList.findViewById(R.id.details_row_plate).setVisibility(View.GONE);
		} else {
			columnsList.findViewById(R.id.details_row_plate).setVisibility(View.VISIBLE);
			plate.setText(vehicle.getString("RegistrationPlate"));
		}

		// Always hidden here; initView never fills the signals row.
		columnsList.findViewById(R.id.details_row_signals).setVisibility(View.GONE);
	}

	/**
	 * Moves the single marker to the vehicle and centres on it four zoom levels below the map's
	 * maximum, e.g. a maximum of 18 gives level 14; fromLonLat takes longitude first.
	 */
	private void addMapView() {

		float longitude = vehicle.getFloat("Longitude");
		float latitude = vehicle.getFloat("Latitude");
		GeoPoint point = GeoPoint.fromLonLat(longitude, latitude);
		vehicleOverlay.setLocation(point);

		int levelsBelowMax = 4;
		int newLevel = mapView.getMaxLevel() - levelsBelowMax;
		mapView.setLevel(newLevel);
		mapView.moveMapCenterTo(point);
	}

	/**
	 * Fills the text rows for update time, address, driver, position, status and phone. The time
	 * row is touched only when the time is positive, so otherwise it keeps whatever it showed
	 * before. The phone is underlined through HTML and goes through the Spanned overload, and its
	 * click listener is set even when the row is hidden.
	 */
	private void addAddress() {
		long time = VehiclesListAdapter.getTime(vehicle);
		if (time > 0) {
			setValueOrHide(TimeUtils.smartDateFormat(this, time), R.id.details_update_time, R.id.details_update_time_row);
		}
		setValueOrHide(vehicle.getAddress(), R.id.details_address, R.id.details_address_row);
		addColumnOrHide("DriverName", R.id.details_driver, R.id.details_driver_row);
		addColumnOrHide("UserLocation", R.id.details_position, R.id.details_position_row);
		addColumnOrHide("StatusDescription", R.id.details_status, R.id.details_status_row);
		Spanned text = null;
		if (vehicle.hasColumn("DriverPhone")) {
			text = Html.fromHtml("<u>" + vehicle.getString("DriverPhone")
					+ "</u>");
		}
		setValueOrHide(text, R.id.details_phone, R.id.details_phone_row);
		findViewById(R.id.details_phone).setOnClickListener(this);
	}

	/**
	 * Passes null when the vehicle lacks the column, which hides the row; the user's column choice
	 * is not consulted here, unlike in shouldSkip.
	 */
	private void addColumnOrHide(String columnName, int id, int rowId) {
		String fieldValue;
		if (vehicle.hasColumn(columnName)) {
			fieldValue = vehicle.getString(columnName);
		} else {
			fieldValue = null;
		}
		setValueOrHide(fieldValue, id, rowId);
	}

	/**
	 * Null or empty hides the whole row; both ids are looked up inside columnsList, so the rows
	 * must live in that container.
	 */
	private void setValueOrHide(String value, int resid, int rowId) {
		if (value == null || value.length() <= 0) {
			columnsList.findViewById(rowId).setVisibility(View.GONE);
		} else {
			columnsList.findViewById(rowId).setVisibility(View.VISIBLE);
			((TextView) columnsList.findViewById(resid)).setText(value);
			Typeface tf = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceCommon);
			((TextView) columnsList.findViewById(resid)).setTypeface(tf);
		}
	}

	/**
	 * Spanned variant used for the phone; it keeps the typeface that onCreate set on the phone
	 * view.
	 */
	private void setValueOrHide(Spanned value, int resid, int rowId) {
		if (value == null || value.length() <= 0) {
			columnsList.findViewById(rowId).setVisibility(View.GONE);
		} else {
			columnsList.findViewById(rowId).setVisibility(View.VISIBLE);
			((TextView) columnsList.findViewById(resid)).setText(value);

		}
	}

	/**
	 * Inflates one row for each input 0 to 4 that has both a usable value and a usable
	 * description, appending it to the signals container; the value true in any letter case shows
	 * on, anything else off. Returns whether any row was added.
	 */
	private boolean addInputs() {

		boolean present = false;
		LinearLayout list = (LinearLayout) columnsList
				.findViewById(R.id.details_signals_content);
		LayoutInflater inflater = LayoutInflater.from(this);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				FinderApplication.TypeFaceCommon);

		for (int i = 0; i < 5; i++) {
			if (hasColumn(vehicle, "Input" + i)) {

				String input = vehicle.getString("Input" + i);
				if (hasColumn(vehicle, "Input" + i + "Description")) {

					String descName = vehicle.getString("Input" + i
							+ "Description");
					LinearLayout inputLayout = (LinearLayout) inflater.inflate(
							R.layout.input_row, null);
					TextView tv = (TextView) inputLayout
							.findViewById(R.id.signal_row_name);
					tv.setTypeface(tf);
					TextView vtv = (TextView) inputLayout
							.findViewById(R.id.signal_row_value);
					vtv.setTypeface(tf);
					tv.setText(descName + ": ");
					if (input.equalsIgnoreCase("true")) {
						vtv.setText(R.string.on);
					} else {
						vtv.setText(R.string.off);
					}
					list.addView(inputLayout);
					present = true;
				}
			}

		}
		return present;
	}

	/**
	 * Checks in order: not in the user's columns, absent from the vehicle, empty string, a
	 * Description column or one Columns marks hidden, and Country equal to POLAND_STRING. Only the
	 * first three set skipReason. No trim is done, so a value of only spaces is still shown.
	 */
	private boolean shouldSkip(String colName) {
		if (!columns.contains(colName)) {
			skipReason = "!columns.contains";
			return true;
		}
		if (!vehicle.hasColumn(colName)) {
			skipReason = "!vehicle.hasColumn";
			return true;
		}
		if (vehicle.getString(colName).length() == 0) {
			skipReason = "vehicle.getString(column).length() == 0";
			return true;
		}
		if (colName.endsWith("Description") || Columns.Vehicle.isHidden(colName)) {
			return true;
		}
		if (colName.equals("Country") && POLAND_STRING.equals(vehicle.getString(colName))) {
			return true;
		}
		return false;
	}

	/**
	 * Usable when present, not hidden and non-blank after trimming; the user's column choice is
	 * not consulted.
	 */
	private boolean hasColumn(Vehicle vehicle, String colName) {
		return vehicle.hasColumn(colName)
				&& (!Columns.Vehicle.isHidden(colName))
				&& (vehicle.getString(colName).trim().length() > 0);
	}

	@Override
	public void onClick(View v) {
		// The map is matched by type, not id, so a click on any FinderMapView opens showOnMap.
		if (v instanceof FinderMapView) {
			showOnMap();
		} else {
			switch (v.getId()) {
			case R.id.details_back:
				onBackPressed();
				break;
			case R.id.details_trips:
				showTrips();
				break;
			case R.id.details_alarms:
				showAlarms();
				break;
			case R.id.details_phone:
				callDriver();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
	 * catch logs the case where no activity can take the intent.
	 */
	private void callDriver() {
		String number = vehicle.getString("DriverPhone");
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (Exception e) {
			Log.v(TAG, "cannot call " + number, e);
		}

	}

	private void showTrips() {
		String name = vehicle.getString("Name");
		boolean startEngineOn = vehicle.getBoolean("EngineOn");
		startActivity(TripsActivity.create(this, vehicle.getId(), name,
				startEngineOn));
	}

	/**
	 * The alarm range starts Configuration.DEFAULT_ALARMS_PERIOD_IN_MILIS milliseconds before now.
	 */
	private void showAlarms() {
		String name = vehicle.getString("Name");
		long weekAgo = System.currentTimeMillis() - Configuration.DEFAULT_ALARMS_PERIOD_IN_MILIS;
		startActivity(AlarmsActivity.create(this, vehicle.getId(), weekAgo,
				AlarmsActivity.Mode.SINGLE_ACTIVITY_ALARMS_FOR_ONE_VEHICLE, name));
	}

	/**
	 * Returns only the vehicle id with RESULT_OK, replacing any refreshed vehicle set earlier, and
	 * closes the screen.
	 */
	private void showOnMap() {
		Intent data = new Intent();
		data.putExtra("pl.finder.VEHICLE_ID", vehicle.getId());
		setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * Extra key set to 1 in the result sent when the hardware back key closes the screen.
	 */
	public static final String BACK_TO_LIST_FROM_DETAILS = "backToListView";

	/**
	 * The on-screen back button calls onBackPressed and does not pass through here, so it keeps
	 * the earlier result. Other keys (MENU, volume) go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
        	Intent data = new Intent();
        	data.putExtra(BACK_TO_LIST_FROM_DETAILS, 1);
        	setResult(RESULT_OK, data);
            finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	private void logout() {
        FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
    }
}
