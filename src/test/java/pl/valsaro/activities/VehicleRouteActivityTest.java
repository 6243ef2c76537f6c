/*
 * Opens vehicle 101's trips list and follows one row into the route map, then checks the title and
 * details in the bar and that the map frames the right points. openRow signs in once per test,
 * waits for the four rows and returns the activity the row starts. waitUntilFitted and tapMarker
 * both rest on onScreen, which turns lon/lat into view pixels. Row 0 is the day summary, row 1 a
 * trip, row 2 a stop and row 3 the last trip, still under way.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.MapType;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed screen size in dp keeps the fitted zoom and the tap points the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VehicleRouteActivityTest extends FinderTestSupport {

    /** Today's route of vehicle 101 in stubs/data.json: start, via points and end, lon/lat. */
    private static final double[] TODAY = {20.983, 52.2319, 21.0122, 52.2297, 21.045, 52.27, 21.08, 52.3,
            21.106, 52.3205, 21.02, 52.37, 20.9264, 52.4017};
    /**
     * The stop at Marki, also the fifth point of TODAY.
     */
    private static final double[] MARKI = {21.106, 52.3205};

    @Test
    public void theDaySummaryDrawsTheWholeRouteAndAStopTapShowsThatStop() {
        Activity route = openRow(0);
        waitUntilFitted(route, TODAY);
        assertEquals("Cały dzień: Warszawa, ul. Kasprzaka 10 - Legionowo, ul. Zegrzyńska 5", title(route));
        // The details end with the duration, then the distance with two decimals.
        assertTrue(details(route), details(route).endsWith("3 h. 5 min. \nDystans: 46.40 km"));

        // A tap on the stop marker replaces the day summary with that stop.
        tapMarker(route, 0, 0, MARKI);
        assertEquals("Postój: Marki, al. Piłsudskiego 1", title(route));
        assertTrue(details(route), details(route).endsWith("1 h. 25 min. "));
        // A second tap clears the selection and brings the summary back.
        tapMarker(route, 0, 0, MARKI);
        assertEquals("Cały dzień: Warszawa, ul. Kasprzaka 10 - Legionowo, ul. Zegrzyńska 5", title(route));
    }

    @Test
    public void aTripRowDrawsThatTripAndAStopRowShowsTheStopAlone() {
        Activity route = openRow(1);
        // Only the first trip's five points, Kasprzaka to Marki, must be framed.
        waitUntilFitted(route, 20.983, 52.2319, 21.0122, 52.2297, 21.045, 52.27, 21.08, 52.3, 21.106, 52.3205);
        assertEquals("Warszawa, ul. Kasprzaka 10 - Marki, al. Piłsudskiego 1", title(route));
        assertTrue(details(route), details(route).endsWith("50 min. \nDystans: 21.80 km"));

        route = openRow(2);
        assertEquals("Postój: Marki, al. Piłsudskiego 1", title(route));
        assertTrue(details(route), details(route).endsWith("1 h. 25 min. "));
        FinderMapView map = (FinderMapView) route.findViewById(R.id.route_map);
        // A lone stop has nothing to fit, so it opens at a fixed level centred on the stop.
        assertEquals(map.getMaxLevel() - 3, map.getLevel(), 0f);
        // The stop must land on the view's exact middle pixel.
        waitUntil(() -> onScreen(map, MARKI).equals(map.getWidth() / 2, map.getHeight() / 2));
        // A stop is alone: its marker tap keeps it.
        tapMarker(route, 0, 0, MARKI);
        assertEquals("Postój: Marki, al. Piłsudskiego 1", title(route));

        // The last trip of a driving day is under way.
        route = openRow(3);
        assertEquals("W trasie: Marki, al. Piłsudskiego 1 - Legionowo, ul. Zegrzyńska 5", title(route));
        waitUntilFitted(route, 21.106, 52.3205, 21.02, 52.37, 20.9264, 52.4017);
    }

    @Test
    public void theMapTypeCentreAndBackButtons() {
        Activity route = openRow(0);
        waitUntilFitted(route, TODAY);
        route.findViewById(R.id.map_top_bar_map_type).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(1);
        FinderMapView map = (FinderMapView) route.findViewById(R.id.route_map);
        assertEquals(MapType.SATTELITE, map.getMapType());
        // The chosen type is also saved as the session's default map type.
        assertEquals(MapType.SATTELITE, FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType());
        // On the satellite type the logo uses its white drawable, checked by the resource it was
        // made from.
        assertEquals(R.drawable.here_white,
                shadowOf(((ImageView) route.findViewById(R.id.nokia_logo_route)).getDrawable()).getCreatedFromResId());

        // Moving 5000 px off makes the centre button refit the whole day.
        map.scrollTo(map.getScrollX() + 5000, map.getScrollY());
        route.findViewById(R.id.map_top_bar_center).performClick();
        waitUntilFitted(route, TODAY);

        route.findViewById(R.id.map_back).performClick();
        assertTrue(route.isFinishing());
    }

    // ---- helpers ----

    private Activity openRow(int row) {
        // Signs in only when no user is set, so a second openRow in one test reuses the session.
        if (FinderApplication.Tools.getSessionController().getUserId() == null) {
            signInObserving(101);
        }
        Activity trips = launch(TripsActivity.class, TripsActivity.create(app, 101, "Scania R450", true));
        // The four rows are the summary, the first trip, the stop and the last trip.
        waitUntil(() -> TripsActivityTest.rows(trips).size() == 4);
        ((ListView) trips.findViewById(R.id.trips_list)).performItemClick(null, row, row);
        return follow(trips);
    }

    private static String title(Activity route) {
        return text(route, R.id.simple_details_bar_title);
    }

    private static String details(Activity route) {
        return text(route, R.id.simple_details_bar_details);
    }

    private static Point onScreen(FinderMapView map, double[] lonLat) {
        Point p = map.getProjection().toPixels(GeoPoint.fromLonLat((float) lonLat[0], (float) lonLat[1]), null, map.getLevel());
        // A point at the scroll position lands on (width/2, height/2), since the scroll marks the
        // map pixel at the view's centre.
        return new Point(p.x - map.getScrollX() + map.getWidth() / 2, p.y - map.getScrollY() + map.getHeight() / 2);
    }

    /**
     * Waits until the map is zoomed and centred onto the given points (lon, lat pairs): they all
     * lie in the map below the details bar over its top, and span at least half its width or the
     * height below the bar.
     */
    static void waitUntilFitted(Activity route, double... lonLats) {
        FinderMapView map = (FinderMapView) route.findViewById(R.id.route_map);
        // The bar height is read once and taken as the top edge of the usable map.
        int bar = route.findViewById(R.id.route_details_bar).getHeight();
        waitUntil(() -> {
            // The bounding box is rebuilt on each poll, as zoom and scroll change while the map
            // settles.
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = 0; i < lonLats.length; i += 2) {
                Point p = onScreen(map, new double[]{lonLats[i], lonLats[i + 1]});
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
            // Strict bounds keep every point off the edges and below the bar; the span test passes
            // a route that is wide or tall, e.g. on a 720 px wide map a 360 px horizontal spread
            // suffices even for nearly level points.
            return minX > 0 && maxX < map.getWidth() && minY > bar && maxY < map.getHeight()
                    && (maxX - minX >= map.getWidth() / 2 || maxY - minY >= (map.getHeight() - bar) / 2);
        });
    }

    /** Taps dx, dy px from a point: 0, 0 is the middle of a stop marker, drawn centred on it. */
    static void tapMarker(Activity route, int dx, int dy, double... lonLat) {
        FinderMapView map = (FinderMapView) route.findViewById(R.id.route_map);
        Point p = onScreen(map, lonLat);
        // The same centre-based tap the other tests use, so 0, 0 hits the marker's middle.
        VehicleDetailsTestSupport.tap(map, p.x + dx, p.y + dy);
    }
}
