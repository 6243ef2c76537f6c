/*
 * Base for map screens: ties a FinderMapView to a LocationProvider, a current-location marker
 * overlay and the stored default map type. onCreate builds the provider; setMapView, or the lazy
 * getMapView, then installs the overlay, applies the saved type and centres on the last known fix.
 * onResume and onPause start and stop location collection and resume or pause the view, and
 * location updates move the marker. Map type and sort choices arrive through one shared dialog
 * click handler, with empty hooks for subclasses.
 */
package pl.valsaro.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.activities.LifecycleActivity;
import pl.valsaro.map.overlay.LocationOverlay;
import pl.valsaro.map.tile.OnSizeChangedListener;
import pl.valsaro.proauto.R;

/**
 * Superclass implementing some MapView reactions, that should be common for
 * application.
 * 
 */
public abstract class AbstractFinderMapActivity extends LifecycleActivity implements LocationProvider.LocationProviderListener, DialogInterface.OnClickListener {
    private static final String TAG = AbstractFinderMapActivity.class.getSimpleName();
    private FinderMapView mapView;
    private AlertDialog mapTypeDialog;
    private AlertDialog sortTypeDialog;
    private LocationProvider locationProvider;
    private LocationOverlay locationOverlay;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Created here so it exists before setMapView runs initMapView, which asks it for the last
	// location; setMapView must therefore come after super.onCreate.
	locationProvider = new LocationProvider(this, this);
    }

    protected void setMapView(FinderMapView mapView) {
	this.mapView = mapView;
	this.mapView.setOnSizeChangedListener(onSizeChangedListener);
	 initMapView();
    }

    /**
     * @return provides mapView object used by this activity. If no object has
     *         been set, it is lazily created and then set by
     *         {@link #setMapView(FinderMapView)}
     */
    protected FinderMapView getMapView() {
	if (mapView == null) {
	    FinderMapView finderMapView = new FinderMapView(this);
	    setMapView(finderMapView);
	}
	return mapView;
    }

    /**
     * Creates the overlay that onLocationChanged and alignMapToCurrentLocation later move, so both
     * expect this to have run first.
     */
    private FinderMapView initMapView() {
	Drawable currentLocationIcon = getResources().getDrawable(R.drawable.current_location);
	locationOverlay = new LocationOverlay(currentLocationIcon);
	mapView.addOverlay(locationOverlay);
	MapType type = FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType();
	mapView.setMapType(type);
	alignMapToCurrentLocation();
	return mapView;
    }

    protected void onResume() {
	super.onResume();
	// Collection is only set up when ALL is supported. onPause stops only ALL.
	if (locationProvider.isProviderSupported(LocationProvider.ALL)) {
	    locationProvider.forceNextLocationChange();
	    locationProvider.startCollecting(LocationProvider.GPS, 1000, 20);
	    locationProvider.startCollecting(LocationProvider.NETWORK, 3000, 100);
	    locationProvider.setupTimeout(40000);
	}
	// The view may not be set yet; the type is re-read because the stored default may have changed
	// while paused, and FinderMapView.setMapType does nothing when it is unchanged.
	if (mapView != null) {
	    mapView.resume();
	    MapType type = FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType();
	    mapView.setMapType(type);
	}
    }

    /**
     * Called when the map view reports a size change.
     */
    protected void onTiledMapViewReady() {
    }

    /**
     * Every size change, not only the first, calls onTiledMapViewReady.
     */
    private final OnSizeChangedListener onSizeChangedListener = new OnSizeChangedListener() {
	public void onSizeChanged(int newWidth, int newHeight) {
	    onTiledMapViewReady();
	}
    };

    protected GeoPoint alignMapToCurrentLocation() {
	Location location = locationProvider.getLastLocation(LocationProvider.ALL);
	// With no fix from any provider the map falls back to the fixed bounds of alignMapToPoland and
	// the method returns null.
	if (location == null) {
	    alignMapToPoland();
	    return null;
	} else {
	    GeoPoint geoPoint = GeoPoint.fromLocation(location);
	    mapView.moveMapCenterTo(geoPoint);
	    locationOverlay.setLocation1e6(geoPoint.getLongitude1e6(), geoPoint.getLatitude1e6());
	    return geoPoint;
	}
    }

    /**
     * Align map to Poland bounds.
     */
    protected void alignMapToPoland() {
	getMapView().getMapController().alignTo(16679704, 49268770, 22279704, 54868770, null, false);
    }

    /**
     * Aligns map to passed bounding box.
     * 
     * @param from
     *            one corner of the bounding box
     * @param to
     *            opposite corner of the bounding box
     * @param animate
     *            whether use animation
     */
    protected void alignMapToBBox(GeoPoint from, GeoPoint to, boolean animate) {
	List<GeoPoint> corners = new ArrayList<GeoPoint>();
	corners.add(from);
	corners.add(to);
	getMapView().getMapController().alignTo(corners, null, animate);
    }

    protected void onPause() {
	super.onPause();
	locationProvider.stopCollecting(LocationProvider.ALL);
	if (mapTypeDialog != null && mapTypeDialog.isShowing())
	    mapTypeDialog.dismiss();
	if (mapView != null) {
	    mapView.pause();
	}
    }

    @Override
    public void onLocationProviderEnabled() {

    }

    @Override
    public void onLocationProviderDisabled() {

    }

    @Override
    public void onLocationTimeout() {

    }

    public void onLocationChanged(Location location) {
	// Only the marker moves; the map is not recentred on updates.
	locationOverlay.setAccuracy(location.getAccuracy());
	locationOverlay.setLocation(location.getLongitude(), location.getLatitude());
    }

    protected void displayMapTypeDialog() {
	// Shown only once a map view exists, because a choice is applied to mapView in onClick; the
	// dialog is built once and reused.
	if (mapView != null) {
	    if (mapTypeDialog == null)
		mapTypeDialog = new AlertDialog.Builder(this).setItems(R.array.map_types, this).setTitle(getString(R.string.map_type_title)).create();
	    mapTypeDialog.show();
	}
    }

    protected void displaySortTypeDialog() {
	if (sortTypeDialog == null)
	    sortTypeDialog = new AlertDialog.Builder(this).setItems(R.array.sort_types, this).setTitle(getString(R.string.sort_type_title)).create();
	sortTypeDialog.show();
    }

    public void onClick(DialogInterface dialog, int which) {
	// Both dialogs share this handler and are told apart by comparing with the stored dialog
	// instances.
	if (dialog.equals(sortTypeDialog)) {
	    OnSortSelect(which);

	} else if (dialog.equals(mapTypeDialog)) {
	    // Positions 0, 1 and 2 follow the same order as the codes PreferencesImpl stores, e.g.
	    // position 1 gives SATTELITE; any other position falls back to SCHEMATIC.
	    MapType mapType = null;
	    switch (which) {
	    case 0:
		mapType = MapType.SCHEMATIC;
		break;
	    case 1:
		mapType = MapType.SATTELITE;
		break;
	    case 2:
		mapType = MapType.HYBRID;
		break;
	    default:
		mapType = MapType.SCHEMATIC;
	    }
	    // Saved first so the choice survives onResume, which reapplies the stored type; then the
	    // view is updated and the subclass hook called.
	    FinderApplication.Tools.getSessionController().getPreferences().setDefaultMapType(mapType);
	    mapView.setMapType(mapType);
	    onMapTypeChanged(mapType);
	}

    }

    public void OnSortSelect(int position) {

    }

    protected void onMapTypeChanged(MapType mapType) {

    }
    
    /**
     * Same save-and-apply as a dialog choice but without onMapTypeChanged; needs mapView already
     * set.
     */
    protected void setMapType(MapType type) {
    	FinderApplication.Tools.getSessionController().getPreferences().setDefaultMapType(type);
    	mapView.setMapType(type);
    }
}
