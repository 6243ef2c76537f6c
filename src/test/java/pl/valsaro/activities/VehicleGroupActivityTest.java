/*
 * Drives the grouped-vehicle screen from the map of all observed vehicles. warsawGroup turns the
 * observed tab to its map of every vehicle, taps the marker that merges vehicles 101 to 103, and
 * opens the group list from the details bar. listed reads the vehicles back out of that list. The
 * second test passes a refreshed vehicle, then a map request, back up through details and group to
 * the observed tab, so each step there depends on the result the step before set.
 */
package pl.valsaro.activities;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleGroupActivityTest extends VehicleDetailsTestSupport {

    /** On the map of all vehicles, taps the group marker of 101-103 near Warsaw and opens its list. */
    private static ActivityController<VehicleGroupActivity> warsawGroup(ActivityController<ObservedVehiclesActivity> observed) {
        // Flips the tab's view type and asks for all vehicles; the map lookup and marker tap below
        // need both.
        observed.get().findViewById(R.id.navigation_view_type).performClick();
        observed.get().findViewById(R.id.navigation_show_all).performClick();
        FinderMapView map = (FinderMapView) observed.get().findViewById(R.id.vehicles_map_view);
        // a group sits at its members' mean point, its 40 px marker drawn up and right of it
        Point at = map.getProjection().toPixels(GeoPoint.fromLonLat(21.0376f, 52.2113f), null, map.getLevel());
        // The scroll marks the map pixel at the view's centre, so subtracting it and adding half
        // the view size gives view coordinates; the extra +20 and -20 hit the middle of the 40 px
        // marker.
        tap(map, at.x - map.getScrollX() + map.getWidth() / 2f + 20, at.y - map.getScrollY() + map.getHeight() / 2f - 20);
        View bar = observed.get().findViewById(R.id.vehicles_map_details_view);
        // A group's name in the bar carries its member count, here 3.
        assertTrue(((TextView) bar.findViewById(R.id.vehicle_row_name)).getText().toString().contains("3"));
        bar.findViewById(R.id.vehicle_details).performClick();
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the shadow and the group activity is built from it.
        Intent next = shadowOf(observed.get()).getNextStartedActivity();
        ActivityController<VehicleGroupActivity> group = Robolectric.buildActivity(VehicleGroupActivity.class, next).setup();
        observed.pause();
        return group;
    }

    /**
     * Reads every adapter item, not only rows laid out on screen.
     */
    private static List<Vehicle> listed(ActivityController<VehicleGroupActivity> group) {
        ListView list = (ListView) group.get().findViewById(R.id.vehicle_group_list_view);
        List<Vehicle> vehicles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            vehicles.add((Vehicle) list.getAdapter().getItem(i));
        }
        return vehicles;
    }

    @Test
    public void aMapGroupListsItsVehiclesAndOpensTheirDetails() {
        ActivityController<VehicleGroupActivity> group = warsawGroup(observedTab(101, 102, 103, 104, 105));
        List<String> names = new ArrayList<>();
        for (Vehicle v : listed(group)) {
            names.add(v.getString("Name"));
        }
        // The three members come back in name order.
        assertEquals(List.of("Ford Transit", "Scania R450", "Skoda Octavia"), names);

        VehicleDetailsActivity details = tapRow(group, R.id.vehicle_group_list_view, "Skoda Octavia");
        assertEquals("Skoda Octavia", text(details, R.id.details_title));
    }

    @Test
    public void anUpdateFromDetailsShowsInTheListAndTheSmallMapLeadsThroughToTheMap() {
        ActivityController<ObservedVehiclesActivity> observed = observedTab(101, 102, 103, 104, 105);
        ActivityController<VehicleGroupActivity> group = warsawGroup(observed);

        VehicleDetailsActivity details = tapRow(group, R.id.vehicle_group_list_view, "Scania R450");
        // Details refreshes its vehicle by itself; time is moved on until the refreshed copy is
        // set as its result.
        passTimeUntil(() -> resultVehicle(details) != null);
        Vehicle refreshed = resultVehicle(details);
        details.findViewById(R.id.details_back).performClick();
        back(details, group);
        // The group's second entry, Scania R450, must be the very object details returned, not an
        // equal copy.
        assertSame(refreshed, listed(group).get(1));

        // the vehicle id goes on through the group to the map, which shows that vehicle
        VehicleDetailsActivity again = tapRow(group, R.id.vehicle_group_list_view, "Scania R450");
        // Tapping the small map asks for this vehicle on the big map, which goes back as a result
        // rather than opening a new screen.
        tap(again.findViewById(R.id.vehicle_map_view));
        back(again, group);
        // Scania R450 is vehicle 101; the group forwards its id under this extra, with -1 when it
        // is missing.
        assertEquals(101L, shadowOf(group.get()).getResultIntent().getLongExtra("pl.finder.VEHICLE_ID", -1));
        back(group.get(), observed);
        // The forwarded id switches the tab to its map with that vehicle picked in the bar.
        assertEquals(MAP, displayed(observed.get()));
        View bar = observed.get().findViewById(R.id.vehicles_map_details_view);
        assertTrue(((TextView) bar.findViewById(R.id.vehicle_row_name)).getText().toString().contains("Scania R450"));
    }
}
