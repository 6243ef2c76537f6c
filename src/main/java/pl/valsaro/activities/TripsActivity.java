/*
 * Shows one vehicle's trips for a single day and opens route screens for a chosen trip, stop or
 * whole day. The vehicle id, name and engine flag arrive as intent extras built by create.
 * onCreate records today as the current date, then either reuses trips kept across a configuration
 * change or calls loadTrips. loadTrips runs an asynchronous request whose success path feeds
 * setTrips, which fills the adapter and switches between the empty text and the list. The cached
 * day fields track the last day asked for, so onResume and the retained state can reload or
 * restore that same day.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.TripsListAdapter;
import pl.valsaro.model.Trip;
import pl.valsaro.net.AbstractJSONRequestAsyncTaskModal;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.net.api.GetObjectTripsRequest;
import pl.valsaro.net.api.GetObjectTripsResult;
import pl.valsaro.proauto.R;

public class TripsActivity extends LifecycleActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG =  TripsActivity.class.getSimpleName();
	private static final String ENGINE_ON_PARAM = TripsActivity.class.getCanonicalName() + ".ENGINE_ON_PARAM";
	private static final String ID_EXTRA = TripsActivity.class.getCanonicalName() + ".ID_PARAM";
	private static final String NAME_EXTRA = TripsActivity.class.getCanonicalName() + ".NAME_PARAM";
	
	private TripsListAdapter adapter;
	private ListView listView;
	/**
	 * Boxed vehicle id; onCreate throws for the default -1, so every request uses an id that was
	 * supplied.
	 */
	private Long id;
	private String name;
	private ViewSwitcher switcher;
	/**
	 * The running or last download; onPause cancels it and onResume reloads when it finds it
	 * cancelled.
	 */
	private AsyncTask<Void, Void, JSONResponse<GetObjectTripsResult>> downloadTripTask;

	private TextView tripHeaderTitle;
	private TextView tripHeaderDetails;
	private ImageButton tripDateButton;

	private static final int DATE_DIALOG_ID = 0;
	
	/**
	 * The engine state passed in; setTrips combines it with isCurrentDay to decide whether the
	 * adapter treats the day as still driving.
	 */
	private boolean engineOn;
	private List<Trip> trips;
	
	/**
	 * Today's date, taken once in onCreate; the quick-day buttons, date clamping and isCurrentDay
	 * all measure against it, so it does not advance while this instance stays open.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	
	/**
	 * The day most recently requested, with months counted from 0 as in Calendar; restored state
	 * and onResume reload this day.
	 */
	private int cachedYear;
	private int cachedMonth;
	private int cachedDay;
	
	/**
	 * Builds the launch intent; the id must not be -1, because onCreate throws for that value.
	 */
	public static final Intent create(Context context, long id, String name, boolean engineOn) {
		Intent i = new Intent(context, TripsActivity.class);
		i.putExtra(ID_EXTRA, id);
		i.putExtra(NAME_EXTRA, name);
		i.putExtra(ENGINE_ON_PARAM, engineOn);
		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trips);
		listView = (ListView) findViewById(R.id.trips_list);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		Typeface tf = Typeface.createFromAsset(this.getAssets(), FinderApplication.TypeFaceCommon);
		Typeface tfb = Typeface.createFromAsset(this.getAssets(), FinderApplication.TypeFaceBold);
		switcher.setDisplayedChild(1);
		adapter = new TripsListAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(this);
		
		// -1 is the fallback when the extra is absent, which the check below turns into an
		// exception.
		id = getIntent().getLongExtra(ID_EXTRA, -1);
		name = getIntent().getStringExtra(NAME_EXTRA);
		engineOn = getIntent().getBooleanExtra(ENGINE_ON_PARAM, false);
		if (name == null) name = "";
		if (id == -1) {
			throw new IllegalArgumentException("id is not specified ( id = -1 )");
		}
		
		tripHeaderTitle = (TextView) findViewById(R.id.trip_header_title);
		tripHeaderTitle.setText(name);
		tripHeaderTitle.setTypeface(tfb);
		
		tripHeaderDetails = (TextView) findViewById(R.id.trip_header_details);
		tripHeaderDetails.setTypeface(tf);
		
		tripDateButton = (ImageButton) findViewById(R.id.trip_date_button);
		tripDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);				
			}
		});
		
		tripHeaderDetails.setText("");
		
		TextView today = (TextView) findViewById(R.id.trips_today);
		today.setTypeface(tf);
		TextView yesterday = (TextView) findViewById(R.id.trips_yesterday);
		yesterday.setTypeface(tf);
		TextView dayBeforeYesterday = (TextView) findViewById(R.id.trips_day_before_yesterday);
		dayBeforeYesterday.setTypeface(tf);
		
		findViewById(R.id.trips_today).setOnClickListener(this);
		findViewById(R.id.trips_yesterday).setOnClickListener(this);
		findViewById(R.id.trips_day_before_yesterday).setOnClickListener(this);
		findViewById(R.id.trips_back).setOnClickListener(this);
		
		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		currentDay = cal.get(Calendar.DAY_OF_MONTH);

		cachedYear = currentYear;
		cachedMonth = currentMonth;
		cachedDay = currentDay;

		
		// When a previous instance left loaded trips, they are reused and no request is sent.
		RetainedState retained = restoreState(getResources().getConfiguration());
		if (retained != null) {
			Log.d("trips", "setting retained trips from state: " + retained.toString());
			cachedYear = retained.date.get(Calendar.YEAR);
			cachedMonth = retained.date.get(Calendar.MONTH);
			cachedDay = retained.date.get(Calendar.DAY_OF_MONTH);
			if (retained.trips != null) {
				setTrips(retained.trips, retained.date);
			} else {
				// Nothing had loaded (the first load was cancelled or failed), so the day is loaded now.
				loadTrips(cachedYear, cachedMonth, cachedDay);
			}
		}
		else {
			loadTrips(currentYear, currentMonth, currentDay);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending download so its callbacks do not run while the activity is paused;
		// onResume starts it again.
		if(downloadTripTask != null && downloadTripTask.getStatus() != AsyncTask.Status.FINISHED) {
			downloadTripTask.cancel(true);
		}
	}

	/**
	 * Reloads the cached day only when onPause cancelled the download; a download that finished
	 * before the pause was not cancelled, so its trips stay on screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (downloadTripTask != null && downloadTripTask.isCancelled()) {
			loadTrips(cachedYear, cachedMonth, cachedDay);
		}
	}

	/**
	 * Quick-day buttons reset the cached year and month to today and then set the day. Example: on
	 * day 1, yesterday passes day 0 with currentMonth, and the lenient Calendar in loadTrips rolls
	 * that to the last day of the previous month; cachedDay keeps 0 and is normalised the same way
	 * on reload.
	 */
	@Override
	public void onClick(View v) {
		cachedYear = currentYear;
		cachedMonth = currentMonth;
		
		switch (v.getId()) {
		case R.id.trips_back:
			onBackPressed();
			break;
		case R.id.trips_today:
			loadTrips(currentYear, currentMonth, currentDay);
			cachedDay = currentDay;
			break;
		case R.id.trips_yesterday:
			loadTrips(currentYear, currentMonth, currentDay - 1);
			cachedDay = currentDay - 1;
			break;
		case R.id.trips_day_before_yesterday:
			loadTrips(currentYear, currentMonth, currentDay - 2);
			cachedDay = currentDay- 2;
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.logout_only_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_logout:
			logout();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets only year, month and day on a Calendar for now, so the request time keeps the present
	 * time of day; out-of-range days roll over into neighbouring months.
	 */
	private void loadTrips(int Year, int Month, int Day) {
		
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Year);
		calendar.set(Calendar.MONTH, Month);
		calendar.set(Calendar.DAY_OF_MONTH, Day);
		
		long timeInMillis = calendar.getTimeInMillis();
		
		final GetObjectTripsRequest request = new GetObjectTripsRequest(id, timeInMillis);
		final Activity thisActivity = this;
		downloadTripTask = new AbstractJSONRequestAsyncTaskModal<GetObjectTripsResult>(R.string.loading, this, request, GetObjectTripsResult.class) {

			@Override
			protected void onResponse(JSONResponse<GetObjectTripsResult> response) {
				// Passes the same calendar used for the request, so the title and driving flag
				// describe the requested day.
				setTrips(new ArrayList<Trip>(response.getResponse().getTrips()), calendar);
			}
			
			@Override
			protected void onError(int statusCode, String errorMessage) {
				Log.v(TAG, "onError " + errorMessage);
				tripHeaderDetails.setText("");
				// Status codes that NetworkErrors marks as needing logout end the session; any
				// other failure shows a connection toast and leaves the adapter's previous trips
				// in place.
				if (NetworkErrors.errorRequiresLogout(statusCode)) {
					FinderApplication.Tools.doErrorLogout(thisActivity, statusCode); 
				} else {
					showToast(R.string.connection_error);
				}
			}
		}; 
		downloadTripTask.execute();
	}
	
	/**
	 * Replaces the held trips and redraws; trips must not be null because isEmpty is called on it.
	 * The driving flag is set before the items are handed to the adapter.
	 */
	private void setTrips(List<Trip> trips, Calendar date) {
		this.trips = trips;
		adapter.setIsDriving(engineOn && isCurrentDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
		adapter.updateItems(this.trips);
		updateTitleBar(date.getTimeInMillis());
		if (this.trips.isEmpty()) {
			switcher.setDisplayedChild(0); //TextView
		} else {
			switcher.setDisplayedChild(1); //Listview
		}
	}
	
	private boolean isCurrentDay(int year, int month, int day) {
		return currentYear == year && currentMonth == month && currentDay == day;
	}

	/**
	 * Only DATE_DIALOG_ID yields a dialog; other ids return null. The picker opens at today, and
	 * on API levels above 10 its maximum is set to now, so later days cannot be picked.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					this, 
					mDateSetListener, 
					calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH), 
					calendar.get(Calendar.DAY_OF_MONTH)
					);
			if (android.os.Build.VERSION.SDK_INT > 10) {
				DatePicker dp = datePickerDialog.getDatePicker();
				if (dp != null) {
					dp.setMaxDate(calendar.getTimeInMillis());
				}
			}
			return datePickerDialog;
		}
		return null;
	}

	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Clamps the pick to today field by field: the month is capped only inside the current
		// year and the day only inside the current month. Example: with currentMonth 5 and
		// currentDay 10, picking month 7, day 20 of the current year gives month 5, day 10; any
		// earlier year passes through unchanged.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			int finalYear = Math.min(year, currentYear);
			int finalMonth = finalYear == currentYear ? Math.min(monthOfYear, currentMonth) : monthOfYear;
			int finalDay = (finalYear == currentYear && finalMonth == currentMonth) ? Math.min(dayOfMonth, currentDay) : dayOfMonth;
			
			Calendar current = Calendar.getInstance();
			Calendar fromPicker = Calendar.getInstance();
			fromPicker.set(Calendar.YEAR, year);
			fromPicker.set(Calendar.MONTH, monthOfYear);
			fromPicker.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			// On API levels below ECLAIR_MR1 a future pick only triggers a toast; the clamped
			// values are loaded either way.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1 && fromPicker.getTimeInMillis() > current.getTimeInMillis()) {
				Log.d("trips", "resetting future date: " + new SimpleDateFormat("yyyy-MM-dd").format(fromPicker.getTime()));				
				showToastFromChildContext(R.string.trips_future_date);
			}
			
			cachedYear = finalYear;
			cachedMonth = finalMonth;
			cachedDay = finalDay;

			loadTrips(finalYear, finalMonth, finalDay);
		}
	};
	
	/**
	 * Maps adapter rows onto trips. With more than one trip, row 0 is the whole day, odd rows are
	 * the trip at index position/2, and other even rows are the stop between trips position/2 - 1
	 * and position/2. Example: row 3 opens trip 1 and row 4 the stop between trips 1 and 2. With a
	 * single trip, rows 0 and 1 both open trip 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (trips == null) {
			return;
		}
		
		if (position == 0 && trips.size() > 1) {
			
			Trip firstTrip = trips.get(0);
			Trip lastTrip = trips.get(trips.size() - 1);
			// When the last trip starts at the first trip's end time, the day is shown as one
			// merged route in mode 2 (NORMAL). Otherwise the whole list is passed in mode 0.
			if (lastTrip.getStartTime() == firstTrip.getEndTime()) {
				// The merged trip spans from the first trip's start to the last trip's end and
				// carries the summed length of all trips.
				Trip oneTrip = new Trip();
				oneTrip.setStartAdress(firstTrip.getStartAdress());
				oneTrip.setEndAdress(lastTrip.getEndAdress());
				oneTrip.setStartTime(firstTrip.getStartTime());
				oneTrip.setEndTime(lastTrip.getEndTime());
				oneTrip.setLenghtKm(getTotalLength());
				oneTrip.setStart(firstTrip.getStart());
				oneTrip.setEnd(lastTrip.getEnd());
				ArrayList<Trip> tripList = new ArrayList<Trip>();
				tripList.add(oneTrip);
				startActivity(VehicleRouteActivity.create(TripsActivity.this, this.id, name, tripList, VehicleRouteActivity.Mode.NORMAL, false));
			} else {
				startActivity(VehicleRouteActivity.create(TripsActivity.this, this.id, name, trips, VehicleRouteActivity.Mode.WHOLE_DAY, adapter.isDriving()));
			}
		} else if (position % 2 == 0 && trips.size() != 1){
			Trip previous = trips.get(position /2 - 1);
			Trip current = trips.get(position/2);
			showVehicleStop(previous, current);
		} else {
			// Only the last adapter row of a day that is still driving opens its route in motion.
			boolean last = (adapter.isDriving() && position == adapter.getCount() - 1) ? true : false;
			showVehicleRoute(trips.get(position/2), last);
		}
	}
	
	/**
	 * Shows the day of month followed by the short month name in the default locale.
	 */
	private void updateTitleBar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		tripHeaderDetails.setText(dayOfMonth + " " + monthName);
	}
	
	private void showVehicleRoute(Trip trip, boolean motion){
		ArrayList<Trip> tripList = new ArrayList<Trip>();
		tripList.add(trip);
		startActivity(VehicleRouteActivity.create(TripsActivity.this, id, name, tripList, VehicleRouteActivity.Mode.NORMAL, motion));
	}

	/**
	 * Builds a Trip for the stop. It runs from the previous trip's end time to the current trip's
	 * start time, uses the previous end address for both addresses and the current trip's start
	 * point for both ends, and opens in STOP mode without motion.
	 */
	private void showVehicleStop(Trip previousTrip, Trip currentTrip){
		Trip oneTrip = new Trip();
		
		oneTrip.setStartTime(previousTrip.getEndTime());
		oneTrip.setEndTime(currentTrip.getStartTime());
		oneTrip.setStartAdress(previousTrip.getEndAdress());
		oneTrip.setEndAdress(previousTrip.getEndAdress());
		oneTrip.setStart(currentTrip.getStart());
		oneTrip.setEnd(currentTrip.getStart());
		
		ArrayList<Trip> tripList = new ArrayList<Trip>();
		tripList.add(oneTrip);
		startActivity(VehicleRouteActivity.create(TripsActivity.this, id, name, tripList, VehicleRouteActivity.Mode.STOP, false));
	}

	@SuppressWarnings("deprecation")
	public float getTotalLength() {
		float length = 0.0f;
		for (Trip trip : trips) {
			length += trip.getLengthKm();
		}
		return length;
	}

	private void logout() {
		FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
	}

	/**
	 * Shows a toast with this activity as context, so inner listeners can call it where this is
	 * not the activity.
	 */
	public void showToastFromChildContext(int res){
		Toast.makeText(this, res , Toast.LENGTH_SHORT).show();
	}
	
	// Retaining and restoring state
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the trips, which are null if nothing loaded, together with the cached day for the
		// next instance; the Calendar keeps the present time of day. onCreate reads it back
		// through restoreState.
		RetainedState retainedState = new RetainedState();
		retainedState.trips = trips;

		Calendar date = Calendar.getInstance();
		date.set(Calendar.YEAR, cachedYear);
		date.set(Calendar.MONTH, cachedMonth);
		date.set(Calendar.DAY_OF_MONTH, cachedDay);
		retainedState.date = date;

		Log.d("trips", "storing retained state: " + retainedState.toString());

		return retainedState;
	}

	/**
	 * The configuration argument is not used; this returns the retained object, or null on a fresh
	 * start.
	 */
	private RetainedState restoreState(Configuration newConfig) {
		RetainedState retained = (RetainedState) getLastNonConfigurationInstance();
		if (retained != null) {
			return retained;
		}
		return null;
	}

	/**
	 * Carries loaded trips and their day across a configuration change. It is only built in
	 * onRetainNonConfigurationInstance, which always sets date, and toString relies on that.
	 */
	private static class RetainedState {
		private List<Trip> trips;
		private Calendar date;
		
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// A null trips list is logged as 0 trips.
			int tripsSize = trips != null ? trips.size() : 0;
			return builder.append("trip#: ").append(tripsSize).append(" from date: ").append(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime())).toString();
		}
	}
	
}
