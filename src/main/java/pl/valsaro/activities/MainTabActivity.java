/*
 * Top-level tab screen. onCreate registers a receiver for new-alarm broadcasts and then routes the
 * user: to login when not logged in, to the vehicle selector when there is no map or no observed
 * vehicle, and otherwise builds four tabs and picks the starting one from an intent extra. Back
 * presses from child tabs reach finishFromChild, which only closes the screen on a second press
 * within five seconds, unless the child is logging out or is the full error screen. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package pl.valsaro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;
import pl.valsaro.receivers.NewAlarmsAppIsUpReceiver;

public class MainTabActivity extends TabActivity {

	/**
	 * Request code for askToPermissions; overwritten with the missing count plus one before each
	 * request.
	 */
	private int MY_PERMISSIONS_REQUEST_ACCESS=1;
	private String[] PERMISSIONS=new String[] {Manifest.permission.ACCESS_FINE_LOCATION};


	/**
	 * Intent extra key, built from the class name so it is unique to this screen.
	 */
	private static final String DEFAULT_TAB_EXTRA = MainTabActivity.class
			.getName() + "DEFAULT_TAB_EXTRA";

	private TabHost tabHost;
	private long backPressedAt;

	/**
	 * Tab tags; the attach methods use four of these six.
	 */
	static class Specs {
		public static final String ALARMS = "Alarms";
		public static final String OBSERVED = "Observed";
		public static final String SELECTOR = "Selector";
		public static final String CHAT = "Chat";
		public static final String ABOUT = "About";
		public static final String SETTINGS = "Settings";
	}

	private final BroadcastReceiver newAlarmsReceiver = new NewAlarmsAppIsUpReceiver();

	private IntentFilter newAlarmsFilter;
	private void initFilters() {
		// The receiver handles this action at priority 2, which orders it among receivers of an
		// ordered broadcast, where higher priorities run first.
		newAlarmsFilter = new IntentFilter("pl.finder.NEW_ALARM");
		newAlarmsFilter.setPriority(2);
	}

	private void registerReceivers() {
		registerReceiver(newAlarmsReceiver, newAlarmsFilter);
	}
	

	private void unregisterReceivers() {
		unregisterReceiver(newAlarmsReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFilters();
		// Registration happens before the routing checks, so the unconditional unregister in
		// onDestroy always has a matching registration, even when the screen finishes at once.
		registerReceivers();

		if (!FinderApplication.Tools.getSessionController().isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else if (FinderApplication.Tools.getCachedObjectStore().getMap() == null
				|| FinderApplication.Tools.getCachedObjectStore()
						.getObservedObjectId().isEmpty()) {
			startActivity(VehicleSelectorActivity.create(this, true));
			finish();
		} else {
			setContentView(R.layout.main_tabs);
			tabHost = getTabHost();

			attachAlarms();
			attachObserved();
			attachSettings();
			attachAbout();

			// Tabs are indexed in the order they are added: 0 alarms, 1 observed, 2 settings, 3
			// about; with no extra the observed tab (1) is shown.
			int defaultTab = getIntent().getIntExtra(DEFAULT_TAB_EXTRA, -1);
			if (defaultTab == -1) {
				tabHost.setCurrentTab(1);
			} else {
				tabHost.setCurrentTab(defaultTab);
			}

			overridePendingTransition(R.anim.grow_from_middle,
					R.anim.shrink_to_middle);
		}
 
	}

	/**
	 * Requests only the listed permissions that are not yet granted; with none missing, no prompt
	 * and no change to the request code.
	 */
	private void askToPermissions() {
		// ask only for permissions that are not granted yet
		List<String> permissionsToRequestList=getPermissionsToRequest(this,PERMISSIONS);
		if(permissionsToRequestList.size()>0){
			MY_PERMISSIONS_REQUEST_ACCESS=permissionsToRequestList.size()+1;
			requestToPremisions(this, permissionsToRequestList);
		}
	}

	private boolean hasPermission(Context context, String permission){
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * True only when every permission is granted; an empty array gives true.
	 */
	private boolean hasPermissions(Context context,String[] permissions){
		for (String permission:permissions){
			if(!hasPermission(context,permission)){
				return false;
			}
		}
		return true;
	}
	private List<String>  getPermissionsToRequest(Context context,String[] permissions){
		List<String> ret=new ArrayList<>();
		for (String permission:permissions){
			if(!hasPermission(context,permission)){
				ret.add(permission);
			}
		}
		return ret;
	}
	private void requestToPremisions (Activity activity, String[] permissions){
		ActivityCompat.requestPermissions(activity,permissions,MY_PERMISSIONS_REQUEST_ACCESS);
	}
	private void requestToPremisions (Activity activity, List<String> permissions){
		requestToPremisions(activity,permissions.toArray(new String[permissions.size()]));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start this screen;
	 * defaultTab is a tab index as listed in onCreate.
	 */
	public static Intent create(Context context, int defaultTab) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(DEFAULT_TAB_EXTRA, defaultTab);
		return intent;
	}

	private void attachAlarms() {
		addTab(Specs.ALARMS, R.string.main_tab_alarms_tab_title,
				R.drawable.tab_icon_alarms, AlarmsActivity.class);
	}

	private void attachObserved() {
		addTab(Specs.OBSERVED, R.string.main_tab_observed_tab_title,
				R.drawable.tab_icon_objects, ObservedVehiclesActivity.class);
	}

	private void attachSettings() {
		addTab(Specs.SETTINGS, R.string.main_tab_settings_tab_title,
				R.drawable.tab_icon_settings, VehicleColumnsSelector.class);
	}

	private void attachAbout() {
		addTab(Specs.ABOUT, R.string.main_tab_about_tab_title,
				R.drawable.tab_icon_about, AboutActivity.class);
	}

	/**
	 * Each tab hosts the given activity class via an Intent, with a custom indicator view for its
	 * label and icon.
	 */
	private <T> void addTab(String tag, int titleRes, int iconRes,
			Class<T> activityCalss) {
		tabHost.addTab(tabHost
				.newTabSpec(tag)
				.setIndicator(
						createIndicatorView(getText(titleRes), getResources()
								.getDrawable(iconRes)))
				.setContent(new Intent(this, activityCalss)));
	}

	public View createIndicatorView(CharSequence label, Drawable icon) {
		// attachToRoot is false so the inflated indicator itself is returned and the tab host
		// attaches it; the font asset is loaded again on each call.
		final View tabIndicator = getLayoutInflater().inflate(
				R.layout.tab_indicator, tabHost.getTabWidget(), false);
		final TextView title = (TextView) tabIndicator
				.findViewById(R.id.tab_indicator_title);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				FinderApplication.TypeFaceCommon);

		title.setText(label);
		title.setTypeface(tf);
		final ImageView iconView = (ImageView) tabIndicator
				.findViewById(R.id.tab_indicator_icon);
		iconView.setImageDrawable(icon);
		return tabIndicator;
	}

	@Override
	protected void onResume() {

		try {
			super.onResume();
		} catch (RuntimeException e) {
			// super.onResume() may throw when the user is not logged in
			Log.d("MTA", "catching runtime exception for not logged-in: " + e.getMessage());
		}
		
		// Resetting the timestamp means a back press from before the pause never counts as the
		// first of a pair.
		backPressedAt = 0;
	}

	@Override
	public void finishFromChild(Activity child) {
		// A child started for logout or the full server error screen closes the whole tab screen
		// at once, with no confirmation.
		if ("pl.finder.LOGOUT".equals(child.getIntent().getAction())
				|| (child instanceof ServerErrorFullActivity)) {
			super.finishFromChild(child);
		} else {
			// Example: with backPressedAt 0, a press at 10000 ms sees 0 < 5000, shows the toast
			// and stores 10000; a press at 13000 sees 10000 < 8000 false and finishes; one at
			// 16000 instead shows the toast again.
			if (backPressedAt < System.currentTimeMillis() - 5000) {
				Toast.makeText(this, R.string.press_back_to_exit,
						Toast.LENGTH_SHORT).show();
				backPressedAt = System.currentTimeMillis();
			} else {
				super.finishFromChild(child);
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}
}
