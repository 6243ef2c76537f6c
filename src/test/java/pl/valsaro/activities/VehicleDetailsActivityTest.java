/*
 * Robolectric tests of the vehicle details screen opened from the observed-vehicles list. They
 * cover the values shown, the periodic refresh, the Refresh menu item, the spacing between
 * downloads, the dial, trips and alarms links, the small map's return to the list's map, and which
 * rows show for the selected columns and the values present. Navigation uses
 * VehicleDetailsTestSupport: tapRow covers the paused list with the details, back delivers the
 * finished screen's result and resumes the list, and resultVehicle reads the Vehicle the details
 * put in their result intent. vehicle() builds vehicles from column/value string pairs, so a test
 * can pass empty or missing values.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pl.valsaro.FinderApplication;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;
import pl.valsaro.view.gauge.FuelWidget;
import pl.valsaro.view.gauge.SpeedometerWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest extends VehicleDetailsTestSupport {

    static String odometer(Activity a) {
        // The odometer view's first child is a group with one TextView per digit, and their texts
        // are joined in order, for example into "482311".
        ViewGroup cells = (ViewGroup) ((ViewGroup) a.findViewById(R.id.details_odometer)).getChildAt(0);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            digits.append(((TextView) cells.getChildAt(i)).getText());
        }
        return digits.toString();
    }

    static void selectColumn(String name, boolean selected, String... columns) {
        // The saved selection is replaced by a single item named name that covers the given
        // columns, ticked or not as selected says.
        FinderApplication.Tools.getSessionController().getPreferences().setSelectedColumns(
                Arrays.asList(new CategoryItem(name, columns, selected, false, false)));
    }

    @Test
    public void aRowOpensTheDetailsWithTheStandInValuesAndBackReturnsToTheList() {
        ActivityController<ObservedVehiclesActivity> observed = observedTab(101, 102, 103, 104, 105);
        // Five vehicles are observed, and the details open for the row whose Name is "Scania
        // R450".
        VehicleDetailsActivity details = tapRow(observed, R.id.vehicles_list_view, "Scania R450");

        assertEquals("Scania R450", text(details, R.id.details_title));
        assertEquals(R.drawable.icon_engine_on, shadowOf(((ImageView)
                details.findViewById(R.id.details_engine_status)).getDrawable()).getCreatedFromResId());
        assertEquals("Prędkość: 78.5 km/h", text(details, R.id.details_speed_label));
        // The gauge holds 78 while the label shows 78.5, so the gauge drops the fraction.
        assertEquals(78, ((SpeedometerWidget) details.findViewById(R.id.details_speedometer)).getValue());
        assertEquals("Paliwo: 412l", text(details, R.id.details_fuel_label));
        assertEquals(64, ((FuelWidget) details.findViewById(R.id.details_fuel)).getValue());
        assertEquals("482311", odometer(details));
        assertEquals("al. Józefa Piłsudskiego, Marki", text(details, R.id.details_address));
        assertEquals("Jan Kowalski", text(details, R.id.details_driver));
        assertEquals("Jazda", text(details, R.id.details_status));
        assertEquals("+48600100200", text(details, R.id.details_phone));
        assertTrue(shown(details, R.id.details_update_time_row));
        assertFalse(shown(details, R.id.details_position_row)); // its UserLocation is empty

        details.findViewById(R.id.details_back).performClick();
        // The details finish on their back button, and back() hands their result to the list,
        // which must still show the list child.
        back(details, observed);
        assertEquals(LIST, displayed(observed.get()));
    }

    @Test
    public void refreshesEveryTenSecondsAndFromTheMenu() throws Exception {
        ActivityController<ObservedVehiclesActivity> observed = observedTab(101, 102, 103, 104, 105);
        VehicleDetailsActivity details = tapRow(observed, R.id.vehicles_list_view, "Scania R450");
        // Nothing is in the result before the first refresh.
        assertNull(resultVehicle(details));

        // passTimeUntil runs the looper a second at a time for up to ten real seconds; a result
        // vehicle shows that a timed refresh ran and that it set RESULT_OK.
        passTimeUntil(() -> resultVehicle(details) != null);
        Vehicle refreshed = resultVehicle(details);
        assertEquals(101, refreshed.getId());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // the menu key opens the menu, whose Refresh asks again at once
        letTheDownloadSpacingPass();
        // The spacing has just been let pass, so the menu's Refresh is not held back by the
        // previous download.
        ListView menu = openMenu(details);
        assertEquals("Odśwież", ((TextView) menu.getChildAt(0).findViewById(android.R.id.title)).getText());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // The comparison is by identity: the refresh puts a new Vehicle object in the result.
        waitUntil(() -> resultVehicle(details) != refreshed);

        // Back hands the latest vehicle to the list, which shows it in place of the old one
        Vehicle latest = resultVehicle(details);
        details.findViewById(R.id.details_back).performClick();
        back(details, observed);
        ListView list = (ListView) observed.get().findViewById(R.id.vehicles_list_view);
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The check is by identity, so the list must hold the very object from the result,
                // not an equal copy.
                if (list.getAdapter().getItem(i) == latest) return true;
            }
            return false;
        });
    }

    @Test
    public void anUpdateAskedForInsideTheSpacingComesWhenTheSpacingEnds() throws Exception {
        signInObserving(101);
        ActivityController<VehicleDetailsActivity> screen = Robolectric.buildActivity(VehicleDetailsActivity.class,
                VehicleDetailsActivity.create(app, vehicle(101, "Name", "Scania R450", "EngineOn", "true",
                        "DeviceTime", "", "Longitude", "21.106", "Latitude", "52.3205"))).create().start();
        // lastUpdate is a static long, which is why it is written with a null target.
        Field lastUpdate = VehicleDownloader.class.getDeclaredField("lastUpdate");
        lastUpdate.setAccessible(true);
        // the last request went out 5.5 s ago; half a second later the spacing is over
        lastUpdate.setLong(null, System.currentTimeMillis() - 5500);
        // The screen resumes while the last request is only 5.5 s old, so its update has to wait.
        screen.resume();
        // The clock value is moved on by the same half second that the looper is idled next, so
        // when the delayed request runs it finds the spacing over.
        lastUpdate.setLong(null, System.currentTimeMillis() - 6000);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitUntil(() -> resultVehicle(screen.get()) != null);
    }

    @Test
    public void dialsTheDriverAndOpensTheVehiclesTripsAndAlarms() {
        ActivityController<ObservedVehiclesActivity> observed = observedTab(101, 102, 103, 104, 105);
        VehicleDetailsActivity details = tapRow(observed, R.id.vehicles_list_view, "Scania R450");

        details.findViewById(R.id.details_phone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled is the driver phone shown on the details screen.
        assertEquals("tel:+48600100200", dial.getDataString());

        details.findViewById(R.id.details_trips).performClick();
        Activity trips = follow(details);
        assertTrue(trips instanceof TripsActivity);
        assertEquals("Scania R450", text(trips, R.id.trip_header_title));

        details.findViewById(R.id.details_alarms).performClick();
        Activity alarms = follow(details);
        assertEquals("Alarmy Scania R450", text(alarms, R.id.alarms_header_for_single_view_title));
        ListView list = (ListView) alarms.findViewById(R.id.alarms_list);
        // the stand-in has two alarms of this vehicle in the last week
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void theSmallMapReturnsToTheMapOnTheVehicleWhoseBarOpensTheDetailsAgain() {
        ActivityController<ObservedVehiclesActivity> observed = observedTab(101, 102, 103, 104, 105);
        VehicleDetailsActivity details = tapRow(observed, R.id.vehicles_list_view, "Scania R450");

        // A tap in the middle of the small map finishes the details with the vehicle id 101 in the
        // result.
        tap(details.findViewById(R.id.vehicle_map_view));
        assertEquals(101L, shadowOf(details).getResultIntent().getLongExtra("pl.finder.VEHICLE_ID", -1));
        back(details, observed);
        assertEquals(MAP, displayed(observed.get()));
        GeoPoint centre = ((FinderMapView) observed.get().findViewById(R.id.vehicles_map_view)).getMapCenter();
        // The map centre is kept in microdegrees, so it is divided by 1e6 and compared within
        // 0.001.
        assertEquals(21.106, centre.getLongitude1e6() / 1e6, 0.001);
        assertEquals(52.3205, centre.getLatitude1e6() / 1e6, 0.001);
        View bar = observed.get().findViewById(R.id.vehicles_map_details_view);
        assertTrue(((TextView) bar.findViewById(R.id.vehicle_row_name)).getText().toString().contains("Scania R450"));

        bar.findViewById(R.id.vehicle_details).performClick();
        // The bar's details button covers the list again with a new details screen.
        VehicleDetailsActivity again = (VehicleDetailsActivity) cover(observed);
        assertEquals("Scania R450", text(again, R.id.details_title));
        // the BACK key goes back to the list, not to the map
        pressKey(again, KeyEvent.KEYCODE_BACK);
        back(again, observed);
        assertEquals(LIST, displayed(observed.get()));
    }

    @Test
    public void rowsShowForSelectedColumnsWithValuesAndComeBackWhenARefreshBringsThem() {
        signInObserving(101);
        // Only an unticked Odometer is saved, so the other rows depend only on whether their
        // values are present.
        selectColumn("Odometer", false, "Odometer");
        // as the list last had it: no driver, status, phone, speed, fuel or odometer yet
        ActivityController<VehicleDetailsActivity> screen = Robolectric.buildActivity(VehicleDetailsActivity.class,
                VehicleDetailsActivity.create(app, vehicle(101, "Name", "Scania R450", "EngineOn", "true",
                        "DeviceTime", "", "Longitude", "21.106", "Latitude", "52.3205", "DriverName", "", "Speed", "")))
                .create().start();
        VehicleDetailsActivity details = screen.get();
        int[] rows = {R.id.details_driver_row, R.id.details_status_row, R.id.details_phone_row,
                R.id.details_row_speed, R.id.details_row_fuel};
        for (int row : rows) {
            assertFalse(shown(details, row));
        }

        // Resuming and making the screen visible lets the refresh run, and the refresh brings the
        // missing values.
        screen.resume().visible();
        passTimeUntil(() -> resultVehicle(details) != null);
        for (int row : rows) {
            assertTrue(shown(details, row));
        }
        assertEquals("Jan Kowalski", text(details, R.id.details_driver));
        // not selected in the settings, though the stand-in sends it
        assertFalse(shown(details, R.id.details_row_odometer));
        // temperature and plate are hidden columns: never shown
        assertFalse(shown(details, R.id.details_row_temp));
        assertFalse(shown(details, R.id.details_row_plate));
    }

    @Test
    public void theFuelRowShowsLitresOrPercentFromWhicheverValueIsThere() {
        ActivityController<ObservedVehiclesActivity> observed = observedTab(105);
        // the stand-in has only its percentage
        VehicleDetailsActivity iveco = tapRow(observed, R.id.vehicles_list_view, "Iveco Daily");
        assertEquals("Paliwo: 23%", text(iveco, R.id.details_fuel_label));
        assertEquals(23, ((FuelWidget) iveco.findViewById(R.id.details_fuel)).getValue());

        // In the first case 52.5 litres show as 52l and the gauge stays 0; in the second, zero
        // litres fall back to the 40% value; with neither value the row is hidden.
        String[][] cases = { // Fuel, FuelInLiters, label ("" = no row), gauge
                {"", "52.5", "Paliwo: 52l", "0"},
                {"40", "0", "Paliwo: 40%", "40"},
                {"", "", "", "0"}};
        for (String[] c : cases) {
            // an id the stand-in does not know, so no refresh replaces it
            Activity details = launch(VehicleDetailsActivity.class, VehicleDetailsActivity.create(app,
                    vehicle(999, "Name", "X", "EngineOn", "false", "DeviceTime", "", "Longitude", "21",
                            "Latitude", "52", "Fuel", c[0], "FuelInLiters", c[1])));
            // The row must be visible exactly when a label is expected.
            assertEquals(c[2].length() > 0, shown(details, R.id.details_row_fuel));
            if (c[2].length() > 0) {
                assertEquals(c[2], text(details, R.id.details_fuel_label));
                assertEquals(Integer.parseInt(c[3]), ((FuelWidget) details.findViewById(R.id.details_fuel)).getValue());
            }
        }
        // With Fuel unticked for both fuel columns, the row stays hidden even though both values
        // are present.
        selectColumn("Fuel", false, "Fuel", "FuelInLiters");
        Activity details = launch(VehicleDetailsActivity.class, VehicleDetailsActivity.create(app,
                vehicle(999, "Name", "X", "EngineOn", "false", "DeviceTime", "", "Longitude", "21",
                        "Latitude", "52", "Fuel", "23", "FuelInLiters", "20")));
        assertFalse(shown(details, R.id.details_row_fuel));
    }
}
