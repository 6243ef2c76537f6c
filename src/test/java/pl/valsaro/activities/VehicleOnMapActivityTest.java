/*
 * Opens the single-vehicle map for the first observed vehicle and checks the top bar name, the
 * address and time in the details bar, the starting zoom and centre, recentring after a scroll,
 * the map-type dialog and the back button.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.MapType;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleOnMapActivityTest extends FinderTestSupport {

    @Test
    public void aVehicleIsShownOnTheMapWithItsAddressAndTimeAndBackGoesBack() throws Exception {
        Activity observed = observedTab(101).get();
        ListView vehicles = (ListView) observed.findViewById(R.id.vehicles_list_view);
        Vehicle vehicle = (Vehicle) vehicles.getAdapter().getItem(0);

        Activity onMap = launch(VehicleOnMapActivity.class, VehicleOnMapActivity.create(observed, vehicle));
        assertEquals("Scania R450", text(onMap, R.id.map_top_bar_text));
        assertEquals("al. Józefa Piłsudskiego, Marki", text(onMap, R.id.simple_details_bar_title));
        // Only HH:mm of DeviceTime is kept, so the expected text does not depend on the day the
        // test runs.
        String hour = new SimpleDateFormat("HH:mm").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(vehicle.getString("DeviceTime")));
        String details = text(onMap, R.id.simple_details_bar_details);
        // The day label depends on how far the device time lies from now, so either label passes;
        // the dot is escaped because this is a regular expression.
        assertTrue(details, details.matches("(Dziś|Wczoraj) " + hour + ", al\\. Józefa Piłsudskiego, Marki"));

        FinderMapView map = (FinderMapView) onMap.findViewById(R.id.object_on_map_map_view);
        // The map opens exactly three levels under its highest one.
        assertEquals(map.getMaxLevel() - 3, map.getLevel(), 0f);
        waitUntil(() -> AlarmOnMapActivityTest.centredOn(map, GeoPoint.fromLonLat(21.106f, 52.3205f)));
        // Scrolling 3000 px away makes the centre button do visible work before the second wait.
        map.scrollTo(map.getScrollX() + 3000, map.getScrollY());
        onMap.findViewById(R.id.map_top_bar_center).performClick();
        waitUntil(() -> AlarmOnMapActivityTest.centredOn(map, GeoPoint.fromLonLat(21.106f, 52.3205f)));

        onMap.findViewById(R.id.map_top_bar_map_type).performClick();
        // The third entry of the map-type dialog picks the hybrid type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(MapType.HYBRID, map.getMapType());

        onMap.findViewById(R.id.map_back).performClick();
        assertTrue(onMap.isFinishing());
    }
}
