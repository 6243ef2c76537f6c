/*
 * Shows the observed vehicles either as a searchable, sortable list or as grouped markers on a
 * map, with a view flipper switching between the list, map, loading and no-data screens. A
 * VehicleDownloader sends periodic results to onVehiclePositionsUpdated. That method refills the
 * shared vehicles list, sorts it with the static comparator, and hands it to the list adapter,
 * re-applying the search text, and to the grouped map overlay. The sort choice lives in the static
 * SortType, which is mirrored into VehiclesListAdapter.SortType and stored in shared preferences.
 * Vehicles survive recreation through the saved-instance bundle, while list or map mode and the
 * focused vehicle survive configuration changes through RetainedState.
 */
package pl.valsaro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.VehiclesListAdapter;
import pl.valsaro.map.AbstractFinderMapActivity;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.MapType;
import pl.valsaro.map.overlay.AbstractGroupedOverlay;
import pl.valsaro.map.overlay.GroupedOverlayItem;
import pl.valsaro.map.overlay.OverlayItem;
import pl.valsaro.map.overlay.VehiclesOverlay;
import pl.valsaro.map.overlay.WeatherOverlay;
import pl.valsaro.model.Vehicle;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.CachedObjectStore;
import pl.valsaro.utils.GroupIconFactory;
import pl.valsaro.utils.SoftInput;
import pl.valsaro.view.ObjectDetailsBar;
import pl.valsaro.view.VehiclesNavigationView;
import pl.valsaro.view.WeatherWidget;

public class ObservedVehiclesActivity extends AbstractFinderMapActivity implements AdapterView.OnItemClickListener,
		VehiclesNavigationView.VehiclesNavigationViewListener, ObjectDetailsBar.ObjectDetailsBarListener,
		VehicleDownloader.VehicleDownloaderListener, AbstractGroupedOverlay.OnFocusChangeListener, View.OnClickListener
{
	private static final String TAG = ObservedVehiclesActivity.class.getSimpleName();

	/**
	 * Flipper child indices passed to ViewFlipperHelper.showView for the list and map screens; the
	 * loading and no-data screens are reached through the helper's own methods.
	 */
	protected static final int LIST_VIEW_INDEX = 4;
	protected static final int MAP_VIEW_INDEX = 5;

	/**
	 * Static, so it is shared by every instance and read by the static VehicleComparator at
	 * compare time. It holds one of three sort view ids, and onCreate reloads it from preferences.
	 */
	private static int SortType = R.id.vehicle_list_sort_nazwa;
	/**
	 * One comparator serves every sort because it reads SortType on each compare, so a re-sort
	 * after changing SortType needs no new instance.
	 */
	private static final Comparator<Vehicle> vehicleComparator = new VehicleComparator();
	private SharedPreferences prefs;
	private ImageView nokiaLogo;

	/**
	 * Current sorted vehicle set, refilled in place. Each change is followed by updateItems on the
	 * adapter and setVehicles on the overlay so both follow it.
	 */
	private final List<Vehicle> vehicles = new ArrayList<Vehicle>();

	private CachedObjectStore cachedObjectStore;

	private VehicleDownloader vehicleDownloader;

	private VehiclesListAdapter listAdapter;

	/**
	 * Set true by onVehiclePositionsUpdated and cleared in onCreate and when the selector is
	 * cancelled; while false, determineMode shows the loading screen instead of no-data.
	 */
	private boolean vehiclesDownloaded; // is initial vehicles download done?

	private EditText searchBox;
	private ListView listView;

	private Typeface typeface;

	private ViewFlipperHelper viewFlipperHelper;

	/**
	 * -1 means no vehicle is focused on the map. Otherwise the back key opens that vehicle's
	 * details, and the value is carried across configuration changes in RetainedState.
	 */
	private long lastObjectIdVisibleOnMap = -1;
	/**
	 * Lets the first map-ready callback fit the map to the vehicles. It is cleared when a specific
	 * vehicle was focused, so that focus is not replaced by a fit to all vehicles.
	 */
	private boolean wrapItemsToMapWhenReady = true;

	private ObjectDetailsBar objectDetails;

	private VehiclesOverlay groupedOverlay;
	private WeatherOverlay weatherOverlay;
	/**
	 * Vehicles restored from the saved-instance bundle, or null on a fresh start.
	 */
	private List<Vehicle> bundledVehicles;
	/**
	 * Set after onCreate applies the bundled vehicles; onResume applies them once more and then
	 * clears it.
	 */
	private boolean bundledVehiclesUsed;

	/**
	 * Every text change passes the whole current text to the adapter's filter; the other two
	 * callbacks do nothing.
	 */
	private final TextWatcher filterTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
		{
			listAdapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
		{
		}

		@Override
		public void afterTextChanged(final Editable s)
		{
		}
	};

	private LinearLayout vehicleListSortPanel;

	private VehiclesNavigationView navigationView;

	private View.OnClickListener reloginListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			relogin();
		}
	};

	private FinderMapView mapView;

	/**
	 * Order matters: the navigation view, flipper helper, map overlays and list adapter are all
	 * created before the bundled vehicles are applied, because onVehiclePositionsUpdated uses each
	 * of them. SortType is also loaded before initListView copies it into the adapter.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicles);

		typeface = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceCommon);
		nokiaLogo = (ImageView) findViewById(R.id.nokia_logo);
		
		bundledVehicles = restoreVehiclesFromBundle(savedInstanceState);

		prefs = getSharedPreferences("config.kch:)", Context.MODE_PRIVATE);
		// Reads the value written under "v.sort" by the sort handlers; the default is the nazwa
		// sort.
		SortType = prefs.getInt("v.sort", R.id.vehicle_list_sort_nazwa);

		// don't load unknown sort values
		SortType = (SortType == R.id.vehicle_list_sort_kierowca || SortType == R.id.vehicle_list_sort_nazwa
				|| SortType == R.id.vehicle_list_sort_rejestracja) ? SortType : R.id.vehicle_list_sort_nazwa;

		// Supplies the observed object ids checked by determineMode and the icon mapping used by
		// the adapter.
		cachedObjectStore = FinderApplication.Tools.getCachedObjectStore();

		initNavigationView();

		final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.vehicles_view_flipper);
		viewFlipperHelper = new ViewFlipperHelper(this, flipper);

		initMapView();
		initListView();
		findViewById(R.id.vehicle_list_sort_rejestracja).setOnClickListener(this);
		findViewById(R.id.vehicle_list_sort_kierowca).setOnClickListener(this);
		findViewById(R.id.vehicle_list_sort_nazwa).setOnClickListener(this);

		findViewById(R.id.vehicle_menu_s).setOnClickListener(this);
		findViewById(R.id.vehicle_menu).setOnClickListener(this);

		vehicleListSortPanel = (LinearLayout) findViewById(R.id.vehicle_list_sort_panel);

		vehicles.clear();

		vehicleDownloader = new VehicleDownloader(30L);
		// The listener is registered here, before onResume starts the periodic updates, so the
		// first results already reach this activity.
		vehicleDownloader.setVehicleDownloaderListener(this);

		// Bundled vehicles fill the list and overlay at once, without waiting for a download.
		if (bundledVehicles != null)
		{
			onVehiclePositionsUpdated(bundledVehicles);
			bundledVehiclesUsed = true;
		}

		// handling screen container state and retained state
		RetainedState state = (RetainedState) getLastNonConfigurationInstance();
		// A retained state exists only when the activity is recreated after a configuration
		// change. A focused vehicle is shown through showVehicleOnMap, which zooms in and switches
		// to the map itself.
		if (state != null)
		{
			if (state.inListView)
			{
				navigationView.switchToList();
			}
			else
			{
				if (state.lastObjectIdVisibleOnMap != -1)
				{
					lastObjectIdVisibleOnMap = state.lastObjectIdVisibleOnMap;
					showVehicleOnMap(state.lastObjectIdVisibleOnMap);
					wrapItemsToMapWhenReady = false;
				}
				else
				{
					navigationView.switchToMap();
				}
			}
		}
		else
		{
			// A fresh start always opens in list mode.
			navigationView.switchToList();
		}

		// This reset runs after the bundled vehicles were applied above. onResume therefore
		// applies them again, which sets the flag back to true before determineMode runs.
		vehiclesDownloaded = false; // do reset when initializing view, do not
									// reset in onResume()

		final ImageButton viewTypeButton = (ImageButton) findViewById(R.id.navigation_view_type);
		// Each top bar button is routed to onClick.
		findViewById(R.id.navigation_show_all).setOnClickListener(this);
		findViewById(R.id.navigation_map_type).setOnClickListener(this);
		findViewById(R.id.navigation_add).setOnClickListener(this);
		findViewById(R.id.navigation_select_sort).setOnClickListener(this);
		viewTypeButton.setOnClickListener(this);

		((TextView) findViewById(R.id.navigation_view_type_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.navigation_map_type_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.navigation_show_all_label)).setTypeface(typeface);
		((TextView) findViewById(R.id.navigation_select_sort_label)).setTypeface(typeface);
	}

	@Override
	protected void onResume()
	{
		// Runs on every resume, including the first.
		super.onResume();

		// icon Urls may have changed, update adapter
		listAdapter.setIdUrlMapping(cachedObjectStore.getIdIconMapping());

		// bundledVehiclesUsed is set in onCreate whenever bundledVehicles is non-null. So the
		// restored vehicles are re-applied on the first resume only, before the periodic update
		// starts.
		if (bundledVehicles != null)
		{
			// show restored data first, then start updating
			if (bundledVehiclesUsed)
			{
				onVehiclePositionsUpdated(bundledVehicles);
				bundledVehiclesUsed = false;
			}
			// With restored data the periodic update starts with false; otherwise it starts with
			// true, the same argument the refresh menu item passes.
			vehicleDownloader.startPeriodicUpdate(false);
		}
		else
		{
			vehicleDownloader.startPeriodicUpdate(true);
		}

		// Only the list screen is re-evaluated; the map screen keeps its current state.
		if (navigationView.isList())
		{
			determineMode();
		}
	}

	@Override
	protected void onPause()
	{
		// Periodic updates run only between onResume and onPause. The spinner is turned off so it
		// does not stay visible when the screen comes back.
		super.onPause();
		getMapView().hideZoomControls();
		vehicleDownloader.stopPeriodicLocationUpdate();
		navigationView.showLoadingSpinner(false);
	}

	@Override
	protected void onTiledMapViewReady()
	{
		// Acts on the first map-ready callback only: it fits the map to the known vehicles or,
		// when there are none, aligns it to Poland.
		if (wrapItemsToMapWhenReady)
		{
			wrapItemsToMapWhenReady = false;
			if (vehicles.isEmpty())
			{
				alignMapToPoland();
			}
			else
			{
				wrapMapViewToVehicles(vehicles, false);
			}
		}
	}

	/**
	 * Empty or null values sort after every non-empty one, and two empty values compare equal. For
	 * example "B", null and "A" sort as "A", "B", null. Any exception while reading an attribute
	 * makes the first vehicle compare as greater.
	 */
	private static class VehicleComparator implements Comparator<Vehicle>
	{
		@Override
		public int compare(final Vehicle object1, final Vehicle object2)
		{
			try
			{
				// Maps the sort id to a vehicle attribute: kierowca uses "DriverName", rejestracja
				// uses "RegistrationPlate", and nazwa or any other id uses "Name".
				String attributeKeyName = "Name";
				if (SortType == R.id.vehicle_list_sort_kierowca)
				{
					attributeKeyName = "DriverName";
				}
				else if (SortType == R.id.vehicle_list_sort_rejestracja)
				{
					attributeKeyName = "RegistrationPlate";
				}

				final String vname1 = object1.getString(attributeKeyName);
				final String vname2 = object2.getString(attributeKeyName);

				if ((vname1 == null || vname1.compareTo("") == 0) && (vname2 == null || vname2.compareTo("") == 0))
					return 0;
				if (vname1 == null || vname1.compareTo("") == 0)
					return 1;
				if (vname2 == null || vname2.compareTo("") == 0)
					return -1;
				// Plain String.compareTo, so the order is case-sensitive by character code; "Zeta"
				// sorts before "alfa".
				return vname1.compareTo(vname2);
			}
			catch (final Exception e)
			{
				return 1;
			}
		}
	}

	/**
	 * The overlay gets the map's maximum level minus three as its level limit; for example, a
	 * maximum level of 18 gives 15.
	 */
	private void attachGroupedOverlay()
	{
		// get levels that are acceptable for overlay
		int maxVisibleLevel = getMapView().getMaxLevel() - 3;

		groupedOverlay = new VehiclesOverlay(new GroupIconFactory(this), maxVisibleLevel);
		groupedOverlay.setVehicles(vehicles);
		getMapView().addOverlay(groupedOverlay);
		// Focus changes come back through onFocusChanged, which refreshes the details bar.
		groupedOverlay.setOnFocusChangeListener(this);
	}

	private void attachWeatherOverlay()
	{
		// Follows map centre changes through the centre listener and starts hidden; the weather
		// menu item toggles it.
		weatherOverlay = new WeatherOverlay(new WeatherWidget(this, null), getMapView());
		getMapView().setMapCenterListener(weatherOverlay);
		getMapView().addOverlay(weatherOverlay);
		weatherOverlay.setVisible(false);
	}

	private void initMapView()
	{
		// The details bar is looked up first because wrapMapViewToVehicles reads its visibility.
		initVehicleDetailsView();
		mapView = (FinderMapView) findViewById(R.id.vehicles_map_view);
		// setMapView runs before either overlay is attached, since both attach methods call
		// getMapView().
		this.setMapView(mapView);
		attachWeatherOverlay();
		attachGroupedOverlay();
	}
	
	@Override
	protected void setMapView(FinderMapView mapView) 
	{
		super.setMapView(mapView);
		// The logo first matches the default map type from the session preferences; later changes
		// arrive through setMapType and onMapTypeChanged.
		setProperLogo(FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType());
	}

	@Override
	protected void setMapType(MapType mapType)
	{
		super.setMapType(mapType);
		setProperLogo(mapType);
	}
	
	private void setProperLogo(MapType mapType)
	{
		int drawable;
		// The SCHEMATIC type gets one logo variant, and every other map type gets the other.
		if (mapType == MapType.SCHEMATIC) {
			drawable = R.drawable.here_blue;
		} else {
			drawable = R.drawable.here_white;
		}
		nokiaLogo.setImageResource(drawable);
	}

	private void initVehicleDetailsView()
	{
		objectDetails = (ObjectDetailsBar) findViewById(R.id.vehicles_map_details_view);
		objectDetails.setListener(this);
	}

	private void initListView()
	{

		listAdapter = new VehiclesListAdapter(this);
		// The adapter's static SortType is set before items are loaded, so it uses the same sort
		// as the comparator.
		VehiclesListAdapter.SortType = SortType;
		listAdapter.updateItems(vehicles);

		listView = (ListView) findViewById(R.id.vehicles_list_view);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);

		listView.setOnItemClickListener(this);

		initSearchBox();
	}

	private void initSearchBox()
	{

		searchBox = (EditText) findViewById(R.id.vehicles_searchBox);
		searchBox.addTextChangedListener(filterTextWatcher);
		searchBox.setTypeface(typeface);

		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				// These editor actions hide the keyboard and are consumed; any other action is
				// left to the default handling.
				switch (actionId)
				{
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_SEARCH:
					SoftInput.hide(ObservedVehiclesActivity.this, v);
					return true;
				default:
					return false;
				}
			}
		});
	}

	private void initNavigationView()
	{
		navigationView = (VehiclesNavigationView) findViewById(R.id.vehicles_navigation_view);
		navigationView.setListener(this);
	}

	private void cleanupModelIfSelectedVehiclesSetChanged()
	{
		// Called when the selector returns RESULT_CANCELED. With the model emptied, determineMode
		// shows the loading screen until the downloader refills the vehicles.
		vehiclesDownloaded = false;
		vehicles.clear();
	}

	private void determineMode()
	{
		// No observed ids gives the no-data screen. Ids without a finished download give the
		// loading screen. A finished but empty download gives no-data, and anything else shows the
		// list.
		if (cachedObjectStore.getObservedObjectId().isEmpty())
		{
			showNoDataView();
		}
		else
		{
			if (!vehiclesDownloaded)
			{
				showLoadingView();

			}
			else if (vehicles.isEmpty())
			{
				showNoDataView();
			}
			else
			{
				showListView();
				listAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// VehicleSelectorActivity.REQUEST_CODE is used by displayVeicleSelector. Request code 1 is
		// used by both showDetails and showVehicleList.
		switch (requestCode)
		{
		// Request codes match the callers: REQUEST_CODE comes from displayVeicleSelector, 1 from
		// showDetails and showVehicleList.
		case VehicleSelectorActivity.REQUEST_CODE: // vehicle selector
			if (resultCode == RESULT_CANCELED)
			{
				cleanupModelIfSelectedVehiclesSetChanged();
			}
			break;
		case 1: // vehicle details or vehicle group
			if (resultCode == RESULT_OK)
			{
				if (data.hasExtra("backToListView"))
				{
					navigationView.switchToList();
				}

				if (data.hasExtra("pl.finder.VEHICLE_ID"))
				{
					// A missing extra reads as -1. The value is stored even then, which clears the
					// map focus, but only a real id moves the map.
					final long vehicleId = data.getLongExtra("pl.finder.VEHICLE_ID", -1);
					lastObjectIdVisibleOnMap = vehicleId;
					if (vehicleId != -1)
					{
						showVehicleOnMap(vehicleId);
						wrapItemsToMapWhenReady = false;
					}
				}
				else if (data.hasExtra("pl.finder.VEHICLE"))
				{
					final Vehicle vehicle = (Vehicle) data.getSerializableExtra("pl.finder.VEHICLE");
					if (vehicle != null)
					{
						// replace changed vehicle, update observer
						for (int i = 0; i < vehicles.size(); i++)
						{
							if (vehicles.get(i).getId() == vehicle.getId())
							{
								vehicles.remove(i);
								vehicles.add(i, vehicle);

								listAdapter.updateItems(vehicles);
								listAdapter.getFilter().filter(searchBox.getText());

								groupedOverlay.setVehicles(vehicles);
								break;
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back first closes the vehicle menu if it is open.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.vehicle_menu).getVisibility() == View.VISIBLE)
		{
			findViewById(R.id.vehicle_menu).setVisibility(View.GONE);
		}

		// Repeat count 0 ignores auto-repeated back presses. In map mode the press is always
		// consumed: it opens the details of the vehicle still focused on the map, or returns to
		// the list when none is found.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{

			if (navigationView.isMap())
			{
				if (!showDetails(lastObjectIdVisibleOnMap))
				{
					// When the activity was restored from a bundle, the overlay is handed the
					// bundled list before the switch back to the list.
					if (bundledVehicles != null)
						groupedOverlay.setVehicles(bundledVehicles);
					navigationView.switchToList();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showVehicleOnMap(final long vehicleId)
	{
		// increase map zoom
		int lvl = getMapView().getMaxLevel() - 2;
		getMapView().setLevel(lvl);

		// move center
		final GeoPoint p = groupedOverlay.moveFocusToVehicleAndGetGeoPoint(vehicleId);
		if (p != null)
			getMapView().moveMapCenterTo(p);

		navigationView.switchToMap();
	}

	// flipper view handling
	private void showNoDataView()
	{
		// Only the add button stays visible on the no-data screen.
		navigationView.showEmptyListButtons();
		viewFlipperHelper.showNoDataView();
	}

	private void showLoadingView()
	{
		// The align-to-all button is hidden while loading and shown again by showMapView.
		navigationView.setAlignToPoisButtonVisible(false);
		viewFlipperHelper.showLoadingView();
	}

	private void showListView()
	{
		// Leaving for the list clears the map focus and refits the map to all vehicles, so the
		// next map visit shows every vehicle unfocused.
		lastObjectIdVisibleOnMap = -1; // reset map focus, all overlay items
										// visible

		// reset map view when selected in list view
		wrapMapViewToVehicles(vehicles, false);
		groupedOverlay.setFocused(null);
		navigationView.showListButtons();
		getMapView().hideZoomControls();
		viewFlipperHelper.showView(LIST_VIEW_INDEX);
	}

	private void showMapView()
	{
		// The details bar is shown only when the overlay has a focused item, and it is filled from
		// that item.
		navigationView.setAlignToPoisButtonVisible(true);
		viewFlipperHelper.showView(MAP_VIEW_INDEX);

		// VEHICLES OVERLAY SETUP
		if (groupedOverlay.getFocused() == null)
		{
			objectDetails.setVisibility(View.GONE);
		}
		else
		{
			updateVehicleDetailsView(groupedOverlay.getFocused());
			objectDetails.setVisibility(View.VISIBLE);
		}
	}

	private void showServerError(final int errorCode)
	{
		navigationView.hideButtons();
		// Errors that need a logout are passed to doErrorLogout.
		if (NetworkErrors.errorRequiresLogout(errorCode))
		{
			FinderApplication.Tools.doErrorLogout(this, errorCode);
		}
		else
		{
			Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.observed_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		if (!cachedObjectStore.getObservedObjectId().isEmpty() && vehicleDownloader.isBusy())
		{

		}

		// The weather item exists only on the map screen, and its title reflects whether the
		// weather overlay is showing.
		if (navigationView.isList())
		{
			menu.findItem(R.id.vehicles_menu_weather).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.vehicles_menu_weather).setVisible(true);

			if (weatherOverlay.isVisible())
			{
				menu.findItem(R.id.vehicles_menu_weather).setTitle(R.string.hide_weather);
			}
			else
			{
				menu.findItem(R.id.vehicles_menu_weather).setTitle(R.string.show_weather);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_logout:
			logout();
			break;
		case R.id.vehicles_menu_weather:
			weatherOverlay.setVisible(!weatherOverlay.isVisible());
			break;
		// Refresh clears the search text, restarts the periodic update and closes the menu. The
		// loading screen appears only when there is nothing to show yet.
		case R.id.vehicles_menu_referesh:
			searchBox.setText("");
			vehicleDownloader.startPeriodicUpdate(true);
			findViewById(R.id.vehicle_menu).setVisibility(View.GONE);
			if (vehicles.isEmpty())
			{
				showLoadingView();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// The item is read from the adapter, not from vehicles, because the adapter's rows follow
		// the search filter.
		showDetails(listAdapter.getItem(position));
	}

	private void cleanAndHideSearchBox()
	{
		searchBox.setText("");
	}

	// VehiclesNavigationViewListener implementation
	@Override
	public void onAlignMapToAllItemsSelected()
	{
		wrapMapViewToVehicles(vehicles, true);
	}

	@Override
	public void onListSelected()
	{
		Log.v(TAG, "onListSelected");
		showListView();
	}

	@Override
	public void onMapSelected()
	{
		showMapView();
	}

	@Override
	public void onMapTypeSelected()
	{
		displayMapTypeDialog();
	}

	@Override
	public void onAddSelected()
	{
		// The search text is cleared before the selector opens.
		cleanAndHideSearchBox();
		displayVeicleSelector();
	}

	@Override
	public void onSearchSelected()
	{
	}

	private void displayVeicleSelector()
	{
		// The request code matches the selector case in onActivityResult.
		final Intent showSelector = VehicleSelectorActivity.create(this, false);
		startActivityForResult(showSelector, VehicleSelectorActivity.REQUEST_CODE);
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
	}

	// VehicleDownloaderListener implementation
	@Override
	public void onVehicleDownloadStarted()
	{
		navigationView.showLoadingSpinner(true);
	}

	@Override
	public void onVehiclePositionsUpdated(List<Vehicle> vehiclePositions)
	{
		Log.v(TAG, "onVehiclePositionsUpdated " + vehiclePositions);
		// Marks the download done and stops the spinner for each result, including a restored
		// bundle.
		vehiclesDownloaded = true;
		navigationView.showLoadingSpinner(false);
		// The count before clearing tells whether this is the first non-empty data. Only then does
		// the screen switch to the list, in list mode, and the map get fitted. For example, going
		// from 0 to 3 vehicles does both, and going from 3 to 4 does neither.
		int oldVehiclesCount = vehicles.size();

		vehicles.clear();
		if (vehiclePositions != null)
		{
			vehicles.addAll(vehiclePositions);
			Collections.sort(vehicles, vehicleComparator);
		}

		// A null or empty result shows the no-data screen.
		if (vehiclePositions == null || vehiclePositions.isEmpty())
		{
			showNoDataView();
		}
		else if (oldVehiclesCount == 0)
		{
			if (navigationView.isList())
				showListView();
		}

		listAdapter.updateItems(vehicles);
		listAdapter.getFilter().filter(searchBox.getText());
		
		// do something with already focused item
		GroupedOverlayItem item = groupedOverlay.getFocused();
		groupedOverlay.setVehicles(vehicles);
		if (item != null && item.getContainerSize() == 1) {
			Vehicle v = (Vehicle) item.first().getTag();
			final GeoPoint p = groupedOverlay.moveFocusToVehicleAndGetGeoPoint(v.getId());
			if (p != null)
				mapView.moveMapCenterTo(p);
		}

		if (oldVehiclesCount == 0)
		{
			wrapMapViewToVehicles(vehicles, false);
		}
	}

	@Override
	public void onVehicleDownloadError(final int code)
	{
		Log.v(TAG, "list download error: " + code);
		navigationView.showLoadingSpinner(false);
		// Errors that need a logout go through showServerError; any other error shows a short
		// connection-error toast.
		if (NetworkErrors.errorRequiresLogout(code))
		{
			showServerError(code);
		}
		else
		{
			Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void relogin()
	{
		// Ends the session and clears the cached map. The intent action is set to
		// "pl.finder.LOGOUT" before finishing, and then the login screen starts.
		FinderApplication.Tools.getSessionController().logout();
		FinderApplication.Tools.getCachedObjectStore().setMap(null);
		getIntent().setAction("pl.finder.LOGOUT");
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	// ObjectDetailsBarListener implementation
	@Override
	public void onDetailsTripsClicked()
	{
		GroupedOverlayItem focusedItem = groupedOverlay.getFocused();
		// Trips open only for a single focused vehicle; a focused group does nothing here.
		if (focusedItem == null || focusedItem.getContainerSize() == 0)
			return;

		if (focusedItem.getContainerSize() == 1)
		{
			Vehicle vehicle = (Vehicle) focusedItem.getItems().get(0).getTag();
			showTrips(vehicle.getId(), vehicle.getString("Name"), vehicle.getBoolean("EngineOn"));
		}
	}

	@Override
	public void onDetailsClicked()
	{
		GroupedOverlayItem focusedItem = groupedOverlay.getFocused();
		if (focusedItem == null || focusedItem.getContainerSize() == 0)
			return;

		// A single vehicle opens its details. A group collects the tag of each item and opens the
		// group screen, whose result comes back under request code 1.
		if (focusedItem.getContainerSize() == 1)
		{
			Vehicle vehicle = (Vehicle) focusedItem.getItems().get(0).getTag();
			showDetails(vehicle);
		}
		else
		{
			final List<Vehicle> vehicleList = new ArrayList<Vehicle>();
			for (OverlayItem item : focusedItem.getItems())
			{
				vehicleList.add((Vehicle) item.getTag());
			}
			showVehicleList(vehicleList);
		}
	}

	// intents

	private void showVehicleList(final List<Vehicle> list)
	{
		final Intent showList = VehicleGroupActivity.create(this, list);
		startActivityForResult(showList, 1);
	}

	private void updateVehicleDetailsView(final GroupedOverlayItem focusedItem)
	{
		// A missing or empty focus hides the bar.
		if (focusedItem == null || focusedItem.getContainerSize() == 0)
		{
			objectDetails.setVisibility(View.GONE);
			return;
		}

		final List<? extends OverlayItem> items = focusedItem.getItems();
		objectDetails.setVisibility(View.VISIBLE);
		// A single vehicle shows its name, description row, last report time and engine state. A
		// group shows the R.string.grupa text formatted with the item count, the vehicle names,
		// and time 0.
		if (items.size() == 1)
		{
			final Vehicle vehicle = (Vehicle) items.get(0).getTag();
			final String vehicleName = vehicle.getString("Name");
			final String vehicleDetails = VehiclesListAdapter.getDescriptionRow(vehicle);
			final long lastReportTimestamp = VehiclesListAdapter.getTime(vehicle);
			final boolean engineOn = vehicle.getBoolean("EngineOn");

			objectDetails.activateSingleVehicleMode();
			objectDetails.setVehicleName(vehicleName);
			objectDetails.setVehicleDetails(vehicleDetails);
			objectDetails.setVehicleTime(lastReportTimestamp);
			objectDetails.setEngineEnabled(engineOn);
		}
		else
		{
			objectDetails.activateVehicleGroupMode();
			objectDetails.setVehicleName(String.format(this.getString(R.string.grupa), items.size()));
			final StringBuffer buffer = new StringBuffer();
			boolean separatorAdded = true;

			for (final OverlayItem vo : items)
			{
				// Items whose tag is not a Vehicle are skipped.
				if (vo.getTag() != null && vo.getTag() instanceof Vehicle)
				{
					Vehicle v = (Vehicle) vo.getTag();

						if (!separatorAdded)
						{
							buffer.append(", ");
							separatorAdded = false;
						}
						buffer.append(VehiclesListAdapter.getNameRow(v));
						separatorAdded = false;
				}
			}
			objectDetails.setVehicleDetails(buffer.toString());
			objectDetails.setVehicleTime(0);
		}
	}

	private void showTrips(final long objectId, final String name, final boolean engineOn)
	{
		// Started without a result, so onActivityResult never sees this screen.
		final Intent trips = TripsActivity.create(this, objectId, name, engineOn);
		startActivity(trips);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showDetails(final Vehicle vehicle)
	{
		final Intent showDetailsIntent = VehicleDetailsActivity.create(this, vehicle);
		startActivityForResult(showDetailsIntent, 1);

		overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
	}

	/**
	 * Looks up the vehicle by id in the current list. It returns false when none matches, for
	 * example for -1 or a vehicle no longer observed, and the back key then returns to the list.
	 */
	private boolean showDetails(final long vehicleId)
	{
		Vehicle vehicleToFocus = null;
		for (final Vehicle vehicle : vehicles)
		{
			if (vehicle.getId() == vehicleId)
			{
				vehicleToFocus = vehicle;
				break;
			}
		}

		if (vehicleToFocus != null)
		{
			showDetails(vehicleToFocus);
			return true;
		}
		return false;
	}

	/**
	 * Reused on every fit instead of allocating a new Rect.
	 */
	private final Rect padding = new Rect();

	private void wrapMapViewToVehicles(List<Vehicle> vehicles, boolean animated)
	{
		if (vehicles != null && !vehicles.isEmpty())
		{
			final List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

			for (final Vehicle vehicle : vehicles)
			{
				// Converts degrees to integer microdegrees, with longitude passed first; for
				// example, a latitude of 52.25 becomes 52250000.
				geoPoints.add(new GeoPoint((int) (vehicle.getFloat("Longitude") * 1e6),
						(int) (vehicle.getFloat("Latitude") * 1e6)));
			}

			padding.left = 0;
			padding.right = 0;
			padding.bottom = 0;
			// Reserves 50 at the top when the details bar is showing, so vehicles are not fitted
			// beneath it.
			if (objectDetails.getVisibility() == View.VISIBLE)
			{
				// minus object details size
				padding.top = 50;
			}
			else
			{
				padding.top = 0;
			}

			getMapView().getMapController().alignTo(geoPoints, padding, animated);
		}
		else
		{
			// no items, show my location if possible
			alignMapToCurrentLocation();
		}
	}

	@Override
	public void onFocusChanged(AbstractGroupedOverlay overlay, GroupedOverlayItem newFocus)
	{
		// Called by the grouped overlay whenever its focused item changes, including to null.
		updateVehicleDetailsView(newFocus);
	}

	private void showHideSortPanel(boolean show) {
	}
	
	private boolean isSortPanelVisible() {
		return vehicleListSortPanel.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void OnSortSelect(final int position)
	{
		// Positions 0, 1 and 2 select the nazwa, kierowca and rejestracja sorts. Any other
		// position keeps the current SortType but still re-sorts and stores it.
		switch (position)
		{
		case 0:
			SortType = R.id.vehicle_list_sort_nazwa;
			break;
		case 1:
			SortType = R.id.vehicle_list_sort_kierowca;
			break;
		case 2:
			SortType = R.id.vehicle_list_sort_rejestracja;
			break;
		}
		VehiclesListAdapter.SortType = SortType;
		// commit writes the preference synchronously before the list is re-sorted.
		prefs.edit().putInt("v.sort", SortType).commit();
		Collections.sort(vehicles, vehicleComparator);
		listAdapter.updateItems(vehicles);
		groupedOverlay.setVehicles(vehicles);
		listAdapter.getFilter().filter(searchBox.getText());
	}

	@Override
	public void onClick(View v)
	{
		// Any click other than the navigation menu button closes the vehicle menu, and every click
		// hides the keyboard.
		if (R.id.navigation_menu != v.getId())
			findViewById(R.id.vehicle_menu).setVisibility(View.GONE);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.vehicle_menu).getWindowToken(), 0);

		switch (v.getId())
		{
		case R.id.navigation_show_all:
			onAlignMapToAllItemsSelected();
			break;
		case R.id.navigation_view_type:
			if (navigationView != null)
				navigationView.switchView();
			break;
		case R.id.navigation_map_type:
			onMapTypeSelected();
			break;
		case R.id.navigation_add:
			onAddSelected();
			break;
		case R.id.navigation_menu:
			// The menu button toggles the vehicle menu between visible and gone.
			findViewById(R.id.vehicle_menu).setVisibility(findViewById(R.id.vehicle_menu).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			break;
		case R.id.navigation_select_sort:
			displaySortTypeDialog();
			break;
		case R.id.vehicle_menu:
			findViewById(R.id.vehicle_menu).setVisibility(View.GONE);
			break;
		case R.id.vehicle_list_sort_rejestracja:
		case R.id.vehicle_list_sort_kierowca:
		case R.id.vehicle_list_sort_nazwa:
			{
				// The clicked view's id becomes the sort value directly; these are the same three
				// ids that onCreate accepts from preferences.
				SortType = v.getId();
				VehiclesListAdapter.SortType = SortType;
				prefs.edit().putInt("v.sort", SortType).commit();
				Collections.sort(vehicles, vehicleComparator);
				listAdapter.updateItems(vehicles);
				groupedOverlay.setVehicles(vehicles);
				listAdapter.getFilter().filter(searchBox.getText());
				break;
			}
		}
	}

	@Override
	public void onSortSelected()
	{
		showHideSortPanel(!isSortPanelVisible());
	}

	@Override
	public void hideButtons()
	{
		// Hides every top bar button, the view-type, show-all and map-type spinners and labels
		// included.
		findViewById(R.id.navigation_menu).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_spiner).setVisibility(View.GONE);
		findViewById(R.id.navigation_show_all).setVisibility(View.GONE);
		findViewById(R.id.navigation_show_all_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_spiner).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type_spiner).setVisibility(View.GONE);
		findViewById(R.id.navigation_add).setVisibility(View.GONE);
		findViewById(R.id.navigation_select_sort).setVisibility(View.GONE);
		findViewById(R.id.navigation_select_sort_label).setVisibility(View.GONE);
	}

	@Override
	public void showEmptyListButtons()
	{
		findViewById(R.id.navigation_view_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_spiner).setVisibility(View.GONE);
		findViewById(R.id.navigation_show_all).setVisibility(View.GONE);
		findViewById(R.id.navigation_show_all_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_view_type_spiner).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type_spiner).setVisibility(View.GONE);
		// With an empty list only the add button stays visible.
		findViewById(R.id.navigation_add).setVisibility(View.VISIBLE);
	}

	@Override
	public void showMapButtons()
	{
		// On the map screen the view-type button shows the list icon and the "Lista" label so the
		// user can switch back, while sorting is hidden.
		final ImageButton viewTypeButton = (ImageButton) findViewById(R.id.navigation_view_type);
		viewTypeButton.setImageResource(R.drawable.top_bar_list_view);
		findViewById(R.id.navigation_view_type).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.navigation_view_type_label)).setText("Lista");
		findViewById(R.id.navigation_view_type_label).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_view_type_spiner).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_show_all).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_show_all_label).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_map_type).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_map_type_label).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_map_type_spiner).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_select_sort).setVisibility(View.GONE);
		findViewById(R.id.navigation_select_sort_label).setVisibility(View.GONE);
	}

	@Override
	public void showListButtons()
	{
		// On the list screen the view-type button offers the map, and menu, add and sort are
		// shown; the map-only buttons are hidden.
		findViewById(R.id.navigation_menu).setVisibility(View.VISIBLE);
		final ImageButton viewTypeButton = (ImageButton) findViewById(R.id.navigation_view_type);
		viewTypeButton.setImageResource(R.drawable.icon_map_type);
		((TextView) findViewById(R.id.navigation_view_type_label)).setText("Mapa");
		findViewById(R.id.navigation_view_type).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_view_type_label).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_view_type_spiner).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_show_all).setVisibility(View.GONE);
		findViewById(R.id.navigation_show_all_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type_label).setVisibility(View.GONE);
		findViewById(R.id.navigation_map_type_spiner).setVisibility(View.GONE);
		findViewById(R.id.navigation_add).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_select_sort).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_select_sort_label).setVisibility(View.VISIBLE);
	}

	private void logout()
	{
		// Logs out only after the user confirms.
		FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores a copy of the current vehicles as a parcelable list; onCreate reads it back
		// through restoreVehiclesFromBundle.
		outState.putParcelableArrayList("vehicles", new ArrayList<Vehicle>(vehicles));
	}

	@SuppressWarnings("deprecation")
	public List<Vehicle> restoreVehiclesFromBundle(Bundle savedInstanceState)
	{
		// Returns null on a fresh start, which onCreate and onResume treat as having no restored
		// data.
		if (savedInstanceState != null)
		{
			return savedInstanceState.getParcelableArrayList("vehicles");
		}
		return null;
	}

	/**
	 * Carried across configuration changes by onRetainNonConfigurationInstance and read back in
	 * onCreate.
	 */
	private static class RetainedState
	{
		private long lastObjectIdVisibleOnMap = -1;
		private boolean inListView;

	}

	@Override
	protected void onMapTypeChanged(MapType mapType)
	{
		// Keeps the logo in step with map type changes reported by the base map activity.
		setProperLogo(mapType);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Captures the focused vehicle id and whether the list was showing, so onCreate can
		// restore the same screen.
		RetainedState state = new RetainedState();
		state.lastObjectIdVisibleOnMap = lastObjectIdVisibleOnMap;
		state.inListView = navigationView.isList();
		return state;
	}

}
