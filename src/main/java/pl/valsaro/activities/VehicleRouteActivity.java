/*
 * Draws a vehicle's route for a list of trips on the map, with start and end markers, stop markers
 * and a details bar. create packs the id, driver name, trips, mode and driving flag. onCreate
 * validates them, takes the time range from the first trip's start to the last trip's end, and
 * adds up the trip lengths. In STOP mode it only places the trips and centres on the first start;
 * otherwise it requests route nodes in the background, and setRoute then snaps the outer trip ends
 * to the route, fills both overlays and fits the map. Focus changes on markers rewrite the details
 * bar through updateDetailsBar.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.map.AbstractFinderMapActivity;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.MapType;
import pl.valsaro.map.overlay.AbstractItemizedOverlay;
import pl.valsaro.map.overlay.OverlayItem;
import pl.valsaro.map.overlay.RouteOverlay;
import pl.valsaro.map.overlay.RoutePointsOverlay;
import pl.valsaro.model.RouteNode;
import pl.valsaro.model.Trip;
import pl.valsaro.net.AbstractJSONRequestAsyncTaskModal;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.api.GetObjectRouteRequest;
import pl.valsaro.net.api.GetObjectRouteResult;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;
import pl.valsaro.utils.Validator;
import pl.valsaro.view.SimpleDetailsBar;

public class VehicleRouteActivity extends AbstractFinderMapActivity {
    /**
     * routeMode holds one of these values. A missing extra becomes -1 and is rejected in onCreate;
     * any other unknown value makes updateDetailsBar throw.
     */
    public static final class Mode {
        public static final int WHOLE_DAY = 0; // whole route for specified time range
        public static final int STOP = 1;
        public static final int NORMAL = 2; // route between stops
    }

    /**
     * Always two decimals in the default locale's format, e.g. 7 gives "7.00" and 12.3 gives
     * "12.30".
     */
    private static final DecimalFormat FORMATTER_2D = new DecimalFormat("0.00");
    private static final String TAG = VehicleRouteActivity.class.getSimpleName();

    // extras
    private static final String ID_EXTRA = "pl.finder.activities.VehicleRouteActivity.ID_EXTRA";
    private static final String MODE_EXTRA = VehicleRouteActivity.class.getName() + "MODE_EXTRA";
    private static final String DRIVER_EXTRA = VehicleRouteActivity.class.getName() + "DRIVER_EXTRA";
    private static final String IS_DRIVING_EXTRA = VehicleRouteActivity.class.getName() + "IS_DRIVING_EXTRA";
    private static final String TRIPS_PARAM_EXTRA = "pl.finder.activities.VehicleRouteActivity.TRIPS_PARAM_EXTRA";

    private long id;
    private long fromTime;
    private long toTime;
    private int routeMode;
    private boolean isDriving;

    /**
     * Starts at 0 and is summed once in onCreate from each trip's getLengthKm.
     */
    private float distance;

    private SimpleDetailsBar detailsBar;
    private ImageView nokiaLogo;

    /**
     * Added to the map in onCreate while still empty; setRoute fills it once the nodes arrive.
     */
    private final RouteOverlay routeOverlay = new RouteOverlay();

    private RoutePointsOverlay routePointsOverlay;

    /**
     * Held so onPause can cancel an unfinished request.
     */
    private AsyncTask<Void, Void, JSONResponse<GetObjectRouteResult>> task;

    private List<RouteNode> route;
    private List<Trip> trips;

    public static final Intent create(final Context context, final long id, final String driverName, final List<Trip> trips, final int mode,
            final boolean isDriving) {
        final Intent intent = new Intent(context, VehicleRouteActivity.class);
        intent.putExtra(ID_EXTRA, id);
        intent.putExtra(DRIVER_EXTRA, driverName);
        intent.putExtra(MODE_EXTRA, mode);
        intent.putExtra(TRIPS_PARAM_EXTRA, (Serializable) trips);
        intent.putExtra(IS_DRIVING_EXTRA, isDriving);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route);

        // Must be looked up before setMapView, because the overridden setMapView sets this view's
        // image at once.
        nokiaLogo = (ImageView) findViewById(R.id.nokia_logo_route);

        detailsBar = (SimpleDetailsBar) findViewById(R.id.route_details_bar);
        final FinderMapView mapView = (FinderMapView) findViewById(R.id.route_map);
        setMapView(mapView);

        final Drawable startIcon = getResources().getDrawable(R.drawable.flag_start2);
        isDriving = getIntent().getBooleanExtra(IS_DRIVING_EXTRA, false);
        // mutate gives the driving marker its own drawable state, so any change made to it does
        // not reach other uses of that resource.
        final Drawable endIcon = isDriving ? getResources().getDrawable(R.drawable.group_marker).mutate() : getResources().getDrawable(R.drawable.flag_end);
        routePointsOverlay = new RoutePointsOverlay(startIcon, endIcon, getResources().getDrawable(R.drawable.vehicle_halt),
                getResources().getDrawable(R.drawable.vehicle_halt_focused), isDriving);

        getMapView().addOverlay(routeOverlay);
        getMapView().addOverlay(routePointsOverlay);

        // -1 marks a missing id, which aborts creation.
        id = getIntent().getLongExtra(ID_EXTRA, -1L);
        if (id == -1L) {
            throw new IllegalArgumentException("id is not specified ( id = -1 )");
        }

        routeMode = getIntent().getIntExtra(MODE_EXTRA, -1);
        trips = (ArrayList<Trip>) getIntent().getSerializableExtra(TRIPS_PARAM_EXTRA);
        Validator.throwIllegalArgumentExceptionIfNull(trips, "trips");
        // trips must be non-empty: an empty list throws IndexOutOfBoundsException here, before the
        // mode is even checked.
        fromTime = trips.get(0).getStartTime();
        toTime = trips.get(trips.size() - 1).getEndTime();
        for (Trip trip : trips) {
            distance += trip.getLengthKm();
        }

        if (routeMode == -1) {
            throw new IllegalArgumentException(MODE_EXTRA + "must be specified!");
        }

        // Index 0 selects the summary branch of updateDetailsBar. For STOP mode it shows the first
        // trip's stop instead.
        updateDetailsBar(0);

        final String driverName = getIntent().getStringExtra(DRIVER_EXTRA);
        // The bold asset typeface is applied whether or not a name was passed; without a name the
        // layout's own text stays.
        Typeface face = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceBold);
        ((TextView) findViewById(R.id.map_top_bar_text)).setTypeface(face);
        if (driverName != null) {
            ((TextView) findViewById(R.id.map_top_bar_text)).setText(driverName);
        }

        findViewById(R.id.map_top_bar_map_type).setOnClickListener(buttonListener);
        findViewById(R.id.map_top_bar_center).setOnClickListener(buttonListener);
        findViewById(R.id.map_back).setOnClickListener(buttonListener);

        // Registered before the overlay receives trips, so focus events from the first markers are
        // already handled.
        routePointsOverlay.setOnFocusChangeListener(stopClickListener);

        if (routeMode == VehicleRouteActivity.Mode.STOP) {
            routePointsOverlay.setTrips(trips);

            final GeoPoint tripStart = trips.get(0).getStart();
            // Same zoom rule as the single-vehicle map: three levels below the maximum.
            final int level = getMapView().getMaxLevel() - 3;
            getMapView().setLevel(level);
            getMapView().moveMapCenterTo(tripStart);
        }
        else {
            if (fromTime == toTime) {
                // A zero-length range is widened before the request, e.g. 5000..5000 becomes
                // 5000..6000. The bar drawn above still shows the original range, while later
                // summary redraws use the widened one.
                toTime = toTime + 1000;
            }
            loadRoute(id, fromTime, toTime);
        }
    }

    @Override
    protected void onTiledMapViewReady() {
        // STOP mode was already centred in onCreate and has no route to fit.
        if (routeMode == Mode.STOP) {
            return;
        }

        // If the nodes arrived before the map was ready, fit them now. Otherwise the fallback view
        // is shown, and setRoute fits the route itself when the response comes.
        if (route != null && !route.isEmpty()) {
            alignToRoute();
        }
        else {
            alignMapToPoland();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (task != null) {
            // The task's onCancelled override below finishes the activity, so leaving mid-request
            // closes the screen.
            task.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_only_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_logout) {
            logout();
        }
        // The superclass result is returned even after a logout is started.
        return super.onOptionsItemSelected(item);
    }

    private void loadRoute(final long id, final long startTime, final long endTime) {
        // Asks for nodes of this object between the two times; the remaining numeric arguments are
        // fixed.
        final GetObjectRouteRequest request = new GetObjectRouteRequest(id, startTime, endTime, 10.0F, 10.0F, 5);

        final Activity activity = this;
        // A modal task that shows the loading text while the request runs.
        task = new AbstractJSONRequestAsyncTaskModal<GetObjectRouteResult>(R.string.loading, this, request, GetObjectRouteResult.class) {
            @Override
            protected void onResponse(final JSONResponse<GetObjectRouteResult> response) {
                setRoute(response.getResponse().getNodes());
            }

            @Override
            protected void onError(final int errorCode, final String message) {
                Log.e(TAG, "onError " + message);
                // The error code is passed on to the application's error-logout handling.
                FinderApplication.Tools.doErrorLogout(activity, errorCode);
            }

            @Override
            protected void onCancelled() {
                finish();
            }
        };
        task.execute();
    }

    private void setRoute(final List<RouteNode> route) {
        this.route = route;

        // Trip end points are moved only when nodes exist. With a single trip, both its start and
        // its end are taken from the route.
        if (this.route != null && !this.route.isEmpty()) {
            // if route is not empty, then set trip's start and end points to the route's first and last nodes
            trips.get(0).setStart(this.route.get(0).getLocation());
            trips.get(trips.size() - 1).setEnd(this.route.get(this.route.size() - 1).getLocation());
        }

        // The markers are set whether or not any nodes came back.
        routePointsOverlay.setTrips(trips);

        // The list is handed over as received, even when it is null or empty.
        routeOverlay.setItems(route);
        alignToRoute();
    }

    /**
     * Reused on each fit, so alignToRoute creates no new Rect.
     */
    private final Rect padding = new Rect();

    private void alignToRoute() {
        if (routeMode == Mode.STOP) {
            final GeoPoint tripStart = trips.get(0).getStart();
            getMapView().moveMapCenterTo(tripStart);
        }
        else if (route != null && !route.isEmpty()) {
            padding.left = 0;
            padding.right = 0;
            padding.bottom = 0;
            // Top padding equals the details bar's height, so the fitted route is not hidden under
            // the bar; before layout that height is 0.
            padding.top = detailsBar.getHeight();
            getMapView().getMapController().alignTo(route, padding, false);
        }
    }

    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == R.id.map_top_bar_map_type) {
                displayMapTypeDialog();
            }
            else if (v.getId() == R.id.map_top_bar_center) {
                // The centre button re-runs the same fit used after loading.
                alignToRoute();
            }
            else if (v.getId() == R.id.map_back) {
                handleOnBackPressed();
            }
        }
    };

    private void handleOnBackPressed() {
        onBackPressed();
    }

    private final AbstractItemizedOverlay.OnFocusChangeListener<OverlayItem> stopClickListener = new AbstractItemizedOverlay.OnFocusChangeListener<OverlayItem>() {

        @Override
        public void onFocusChanged(AbstractItemizedOverlay<OverlayItem> overlay, OverlayItem item, int idx) {
            // A positive index shows that stop. Index 0 changes nothing, and a cleared focus (null
            // item) resets the bar to the summary.
            if (idx > 0) {
                updateDetailsBar(idx);
            }
            else if (item == null) {
                updateDetailsBar(0);
            }
        }
    };

    /**
     * Fills the bar for marker idx or for the summary. With three WHOLE_DAY trips, idx 2 shows
     * trip 1's end address and the time from trip 1's end to trip 2's start; idx 0 and idx 3 fall
     * through to the summary.
     */
    private void updateDetailsBar(final int idx) {
        final StringBuilder title = new StringBuilder();
        final StringBuilder details = new StringBuilder();

        // WHOLE_DAY shows a stop only for indexes 1 to size - 1: marker idx is the stop after trip
        // idx - 1, from its end to the start of trip idx. STOP mode always reads trips.get(idx).
        if (routeMode == Mode.STOP || (routeMode == Mode.WHOLE_DAY && idx > 0 && idx <= trips.size() - 1)) {
            final boolean dayStop = routeMode == Mode.WHOLE_DAY;
            // STOP mode indexes trips directly and always shows the whole fromTime..toTime range,
            // whatever idx is.
            title.append("Postój: " + trips.get(dayStop ? idx - 1 : idx).getEndAdress());
            details.append(TimeUtils.getTimeRangeFormat(this, dayStop ? trips.get(idx - 1).getEndTime() : fromTime,
                    dayStop ? trips.get(idx).getStartTime() : toTime));
        }
        else {
            // The distance is the summed kilometres, formatted to two decimals and put into the
            // localized template.
            String distanceStr = String.format(getString(R.string.vehicle_route_distance), FORMATTER_2D.format(distance));
            if (routeMode == Mode.WHOLE_DAY) {
                title.append(getString(R.string.vehicle_route_whole_day) + ": ");
                // The whole-day title spans the first trip's start address to the last trip's end
                // address.
                title.append(trips.get(0).getStartAdress() + " - " + trips.get(trips.size() - 1).getEndAdress());
            }
            else {
                // NORMAL mode names only the first trip's addresses, prefixed with the driving
                // text when the vehicle is driving.
                if (isDriving) {
                    title.append(getString(R.string.trips_is_driving));
                }
                title.append(trips.get(0).getStartAdress() + " - " + trips.get(0).getEndAdress());
            }
            details.append(TimeUtils.getTimeRangeFormat(this, fromTime, toTime) + "\n");
            details.append(distanceStr);
        }

        // Every known mode sets the same two fields. A mode outside 0 to 2 passes onCreate's -1
        // check but throws here on the first call.
        switch (routeMode) {
            case Mode.WHOLE_DAY:
            case Mode.STOP:
                detailsBar.setTitle(title.toString());
                detailsBar.setDetails(details.toString());
                break;
            case Mode.NORMAL:
                // TODO set more details for trip
                detailsBar.setTitle(title.toString());
                detailsBar.setDetails(details.toString());
                break;
            default:
                throw new IllegalArgumentException(MODE_EXTRA + "wrong mode: " + routeMode);
        }
    }
    
    private void logout() {
        FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
    }

    @Override
    protected void setMapView(FinderMapView mapView) {
        super.setMapView(mapView);
        // The logo follows the stored default map type when the map is set; onMapTypeChanged keeps
        // it in step afterwards.
        setProperLogo(FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType());
    }

    private void setProperLogo(MapType mapType) {
        // The SCHEMATIC type gets the blue logo, and every other type gets the white one.
        int drawableId = mapType == MapType.SCHEMATIC ? R.drawable.here_blue : R.drawable.here_white;
        nokiaLogo.setImageResource(drawableId);
    }

    @Override
    protected void onMapTypeChanged(MapType mapType) {
        setProperLogo(mapType);
    }
}
