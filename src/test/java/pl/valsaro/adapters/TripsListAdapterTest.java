/*
 * Feeds TripsListAdapter lists of trips on whole-hour times and reads the rows it inflates.
 * Several trips give a day summary, then each trip with a stop row between neighbours; one trip
 * gives that trip alone. The driving flag marks the last trip as under way.
 */
package pl.valsaro.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import pl.valsaro.model.Trip;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TripsListAdapterTest {

    /**
     * One hour in milliseconds, so trip times are whole hours from the epoch.
     */
    private static final long H = 3600000L;

    private static Trip trip(String from, String to, long startHour, long endHour, float km) {
        Trip t = new Trip();
        t.setStartAdress(from);
        t.setEndAdress(to);
        t.setStartTime(startHour * H);
        t.setEndTime(endHour * H);
        t.setLenghtKm(km);
        return t;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aDayListsItsSummaryThenEachTripWithTheStopsBetweenThem() {
        TripsListAdapter adapter = new TripsListAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.setIsDriving(true);
        adapter.updateItems(new ArrayList<>(Arrays.asList(
                trip("A", "B", 1, 2, 10.5f), trip("B", "C", 3, 5, 2.25f), trip("C", "D", 8, 9, 1f))));

        // Three trips give one summary, three trip rows and two stops: 1 + 3 + 2 = 6.
        assertEquals(6, adapter.getCount());
        View summary = adapter.getView(0, null, parent);
        assertEquals("A", text(summary, R.id.trips_list_row_from));
        assertEquals("D", text(summary, R.id.trips_list_row_to));
        // The day runs from the first start, hour 1, to the last end, hour 9: 8 h.
        assertTrue(text(summary, R.id.trips_list_row_time).endsWith(", 8 h. "));
        // 10.5 + 2.25 + 1 = 13.75 km, shown with one decimal as 13.8.
        assertEquals("Dystans: 13.8 km", text(summary, R.id.trips_list_row_distance));

        assertEquals("A - B", text(adapter.getView(1, null, parent), R.id.trips_list_row_from_to));
        View stop = adapter.getView(2, null, parent);
        assertEquals("Postój : B", text(stop, R.id.trip_row_stop_place));
        // The stop at B runs from the first trip's end at hour 2 to the next start at hour 3: 1 h.
        assertTrue(text(stop, R.id.trip_row_stop_time).endsWith(", 1 h. "));
        assertEquals("B - C", text(adapter.getView(3, null, parent), R.id.trips_list_row_from_to));
        assertEquals("Postój : C", text(adapter.getView(4, null, parent), R.id.trip_row_stop_place));
        // Only the last trip of a driving day is shown as under way.
        View last = adapter.getView(5, null, parent);
        assertEquals("W trasie: C - D", text(last, R.id.trips_list_row_from_to));
        // This row shows its own trip's distance, not the day's.
        assertEquals("Dystans: 1.0 km", text(last, R.id.trips_list_row_distance));

        // A single trip is one trip row, with no summary; no trips, no rows.
        adapter.updateItems(new ArrayList<>(Collections.singletonList(trip("A", "B", 1, 2, 10.5f))));
        assertEquals(1, adapter.getCount());
        // The driving flag set earlier still holds, so the lone trip shows as under way.
        assertEquals("W trasie: A - B", text(adapter.getView(0, null, parent), R.id.trips_list_row_from_to));
        adapter.updateItems(new ArrayList<Trip>());
        // No trips give no rows, not an empty summary.
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void aTripLongerThanADayKeepsItsWholeHours() {
        TripsListAdapter adapter = new TripsListAdapter(RuntimeEnvironment.getApplication());
        adapter.updateItems(new ArrayList<>(Collections.singletonList(trip("A", "B", 1, 27, 900f))));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // Hours 1 to 27 give 26 h; wrapping at 24 would give 2 h.
        assertTrue(text(row, R.id.trips_list_row_time).endsWith(", 26 h. "));
    }
}
