/*
 * Lists alarms since a start time for the object id given in the launching intent; the mode in the
 * intent chooses which header is shown and its title. AlarmsNetworkTask loads the alarms, and it
 * is built with this activity and the list adapter. refresh() runs in four cases: on resume, from
 * the menu, every 60 seconds through a PeriodicTask, and when a "pl.finder.NEW_ALARM" broadcast
 * arrives. Across configuration changes the current list is handed to the new instance, which
 * shows it at once and skips the refresh on its first resume. Tapping a row opens
 * AlarmOnMapActivity for that alarm.
 */
package pl.valsaro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.AlarmsListAdapter;
import pl.valsaro.model.Alarm;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.PeriodicTask;

public class AlarmsActivity extends
		AbstractOnLineDataDemandingActivityWithViewFlipper {

	/**
	 * Every minute on UI refresh on Alarms screen;
	 */
	private static final int ALARM_REFRESH_PERIOD_SECONDS = 60;

	/**
	 * The first subclass index from the base class (3), used for the child shown when there are no
	 * alarms.
	 */
	private static final int NO_DATA_VIEW_INDEX = LAST_VIEW_INDEX;

	/**
	 * Keys are the class name with a suffix and no separator, e.g.
	 * "pl.valsaro.activities.AlarmsActivityObjectId".
	 */
	private static final String OBJECT_ID_EXTRA = AlarmsActivity.class
			.getName() + "ObjectId";

	private static final String FROM_DATE_EXTRA = AlarmsActivity.class
			.getName() + "FromDate";

	private static final String MODE_EXTRA = AlarmsActivity.class.getName()
			+ "MODE_EXTRA";

	private static final String VEHICLE_NAME_EXTRA = AlarmsActivity.class
			.getName() + "TITLE_EXTRA";

	private long objectId;

	private IntentFilter newAlarmsFilter;

	private long fromDate;

	private ListView list;

	private AlarmsListAdapter adapter;

	private List<Alarm> alarms;

	private int mode = Mode.SINGLE_ACTIVITY_ALARMS_FOR_ONE_VEHICLE;

	private PeriodicTask periodicTask;

	/**
	 * True only from restoring retained alarms in onCreate until the next onResume, which clears
	 * it.
	 */
	private boolean preventRefresh;

	private Configuration previousConfiguraiton;

	private AlarmsNetworkTask alarmsNetworkTask;

	private List<Alarm> bundledAlarms;

	public int getMode() {
		return mode;
	}

	private void initFilters() {
		newAlarmsFilter = new IntentFilter(
				"pl.finder.NEW_ALARM");
		// For ordered broadcasts, priority 3 places this receiver ahead of lower-priority ones,
		// and onReceive aborts the broadcast so those never receive it.
		newAlarmsFilter.setPriority(3);
	}

	private void registerReceivers() {
		registerReceiver(dummyAlarmReceiver, newAlarmsFilter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(dummyAlarmReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarms);
		Typeface tfc = Typeface.createFromAsset(getAssets(),FinderApplication.TypeFaceCommon);
		this.adapter = new AlarmsListAdapter(this,this);
		// Created once and reused by every refresh for the life of this activity.
		this.alarmsNetworkTask = new AlarmsNetworkTask(this,
				FinderApplication.Tools.getCachedObjectStore(), adapter);
		initFilters();
		list = (ListView) findViewById(R.id.alarms_list);
		list.setAdapter(adapter);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setOnItemClickListener(listItemListener);
		setViewFlipper((ViewFlipper) findViewById(R.id.alarms_switcher));
		// Falls back to -1 when the intent carries no object id.
		objectId = getIntent().getLongExtra(OBJECT_ID_EXTRA, -1);
		// The default window is the last 7 days.
		fromDate = getIntent().getLongExtra(FROM_DATE_EXTRA,
				System.currentTimeMillis() - pl.valsaro.configuration.Configuration.DEFAULT_ALARMS_PERIOD_IN_MILIS);
		mode = getIntent().getIntExtra(MODE_EXTRA, -1);
		if (mode == -1) {
			// no mode given: show as a tab child
			mode = Mode.CHILD_OF_TAB_ACTIVITY;
		}
		TextView headerForVehicleTextView = (TextView) findViewById(R.id.alarms_header_for_single_view_title);
		headerForVehicleTextView.setTypeface(tfc);
		switch (mode) {
		case Mode.SINGLE_ACTIVITY_ALARMS_FOR_ONE_VEHICLE:
			findViewById(R.id.alarms_header_for_tab).setVisibility(View.GONE);
			findViewById(R.id.alarms_header_for_single_view).setVisibility(
					View.VISIBLE);
			headerForVehicleTextView.setText(getString(R.string.alarms) + " "
					+ getIntent().getStringExtra(VEHICLE_NAME_EXTRA));
			break;
		case Mode.CHILD_OF_TAB_ACTIVITY:
			findViewById(R.id.alarms_header_for_single_view).setVisibility(
					View.GONE);
			findViewById(R.id.alarms_header_for_tab).setVisibility(View.VISIBLE);
			break;
		case Mode.SINGLE_ACTIVITY_ALL_VEHICLES:
			findViewById(R.id.alarms_header_for_tab).setVisibility(View.GONE);
			findViewById(R.id.alarms_header_for_single_view).setVisibility(
					View.VISIBLE);
			headerForVehicleTextView.setText(getString(R.string.alarms));
			break;
		}
		// Non-null only when a previous instance returned its RetainedState during a configuration
		// change.
		List<Alarm> restored = restoreAlarms(getResources().getConfiguration());
		if (restored != null) {
			alarms = restored;
			adapter.updateItems(alarms);
			// Lets the first onResume show the restored list without reloading it.
			preventRefresh = true;
			showDefault();
		}
		// 60 * 1000 = 60000 ms between updates; the task starts in onResume and stops in onPause.
		periodicTask = new PeriodicTask(ALARM_REFRESH_PERIOD_SECONDS * 1000) {
			@Override
			public void onUpdate() {
				refresh();
			}
		};
	}

	private void showNoData() {
		((ViewFlipper) findViewById(R.id.alarms_switcher))
				.setDisplayedChild(NO_DATA_VIEW_INDEX);
	}

	@Override
	public void showError(int errorCode) {
		// Errors that require logout go to the error screen. Others show a toast and leave the
		// loading view for the alarms shown before (or the no-data view).
		if (NetworkErrors.errorRequiresLogout(errorCode)) {
			FinderApplication.Tools.doErrorLogout(this, errorCode);
		} else {
			Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG)
					.show();
			showDefault();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered on every pause, so each registration is
		// matched before the next.
		registerReceivers();
		if (!preventRefresh) {
			refresh();
		} else {
			Log.d("alarms-info", "preventing refresh");
		}
		preventRefresh = false;
		periodicTask.start();
	}

	@Override
	protected void onPause() {
		unregisterReceivers();
		super.onPause();
		periodicTask.stop();
	}

	/**
	 * True both before any alarms have been set (null) and when the last load returned an empty
	 * list.
	 */
	private boolean dataToShowNotAvailable() {
		return this.alarms == null || this.alarms.isEmpty();
	}

	@Override
	protected void refresh() {
		Log.d("alarms-info", "refreshing in progress, oid: " + objectId);
		this.alarmsNetworkTask.getAlarms(this.objectId, this.fromDate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarms_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Disables the refresh item while the loading child is displayed.
		menu.findItem(R.id.alarms_menu_referesh).setEnabled(!isLoadingVisible());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.alarms_menu_referesh:
			refresh();
			break;
		case R.id.menu_logout:
			logout();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private final BroadcastReceiver dummyAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the broadcast here and reloads instead of letting lower-priority receivers
			// handle the new alarm.
			abortBroadcast();
			refresh();
		}
	};

	private final AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Alarm alarm = adapter.getItem(position);
			// Launches the map screen for the alarm at the tapped row's adapter position.
			Intent intent = AlarmOnMapActivity.create(AlarmsActivity.this,
					alarm);
			startActivity(intent);
		}
	};

	/**
	 * mode should be one of the Mode constants; vehicleName appears only in the single-vehicle
	 * header.
	 */
	public static final Intent create(Context context, long objectId,
			long fromDate, int mode, String vehicleName) {
		Intent intent = new Intent(context, AlarmsActivity.class);
		intent.putExtra(OBJECT_ID_EXTRA, objectId);
		intent.putExtra(FROM_DATE_EXTRA, fromDate);
		intent.putExtra(MODE_EXTRA, mode);
		intent.putExtra(VEHICLE_NAME_EXTRA, vehicleName);
		return intent;
	}

	public static class Mode {

		public static final int SINGLE_ACTIVITY_ALARMS_FOR_ONE_VEHICLE = 0;

		public static final int CHILD_OF_TAB_ACTIVITY = 1;

		public static final int SINGLE_ACTIVITY_ALL_VEHICLES = 2;
	}

	/**
	 * This list decides between the default and no-data child in showDefault, and it is what gets
	 * retained across configuration changes.
	 */
	public void setAlarms(List<Alarm> alarms) {
		this.alarms = alarms;
	}

	/**
	 * Replaces the default child with the no-data child whenever there are no alarms to show.
	 */
	@Override
	public void showDefault() {
		if (dataToShowNotAvailable()) {
			showNoData();
		} else {
			super.showDefault();
		}
	}

	private void logout() {
		FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
	}

	/**
	 * Returns the alarms kept by the previous instance, or null on a fresh start.
	 */
	private List<Alarm> restoreAlarms(Configuration newConfiguration) {
		RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
		if (retainedState != null) {
			return retainedState.alarms;
		}
		return null;
	}

	/**
	 * Passes the current list, possibly null, to the instance recreated after a configuration
	 * change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		RetainedState retainedState = new RetainedState();
		retainedState.alarms = this.alarms;
		return retainedState;
	}

	private static class RetainedState {

		private List<Alarm> alarms;
	}
}
