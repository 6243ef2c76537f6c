/*
 * Checks the map view's Mercator projection: fixed pixel positions at whole and fractional levels,
 * and that converting pixels to degrees and back lands within 1 px.
 */
package pl.valsaro.map;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MercatorProjectionTest {

    @Test
    public void pixelsAndDegreesConvertBothWays() {
        // The projection is taken from a real map view, so the test exercises the projection the
        // map itself draws with.
        Projection projection = new FinderMapView(RuntimeEnvironment.getApplication()).getProjection();
        // level 3: a 2048 px world; its middle is 0/0, its left edge 180 W
        assertEquals(new Point(1024, 1024), projection.toPixels(GeoPoint.fromLonLat(0, 0), null, 3));
        // The 180 W edge maps to x 0.
        assertEquals(0, projection.toPixels(GeoPoint.fromLonLat(-180, 0), null, 3).x);
        // level 7.5: 1.5 times the 32768 px world of level 7
        assertEquals(new Point(36864, 24576), projection.toPixels(GeoPoint.fromLonLat(90, 0), null, 7.5f));
        // The last place, 80 N, lies near the top of the world, where Mercator stretches latitude
        // the most.
        float[][] places = {{21.0122f, 52.2297f}, {-74.006f, 40.7128f}, {151.2093f, -33.8688f}, {0, 80}};
        // For every level and place, the point goes to pixels, back to degrees and to pixels
        // again, and each axis may drift by at most 1 px from rounding.
        for (float level : new float[] {3, 7.5f, 12, 18}) {
            for (float[] place : places) {
                Point p = projection.toPixels(GeoPoint.fromLonLat(place[0], place[1]), null, level);
                Point back = projection.toPixels(projection.fromPixels(p.x, p.y, level), null, level);
                assertEquals(level + " " + place[0], p.x, back.x, 1);
                assertEquals(level + " " + place[1], p.y, back.y, 1);
            }
        }
    }
}
