package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.valsaro.map.FinderMapView;
import pl.valsaro.model.RouteNode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RouteOverlayTest {

    /** Segments drawn, as the number of points in drawLines, at a map level. */
    private static int drawnPoints(RouteOverlay overlay, FinderMapView map, float level) {
        map.setLevel(level);
        final int[] points = {-1};
        overlay.onDraw(new Canvas() {
            @Override
            public void drawLines(float[] pts, Paint paint) {
                points[0] = pts.length / 2;
            }
        });
        return points[0];
    }

    @Test
    public void aRouteNodeIsDrawnFromTheLevelAboveItsDistanceFactorMinusTwoAndTheEndsAlways() {
        FinderMapView map = new FinderMapView(RuntimeEnvironment.getApplication());
        RouteOverlay overlay = new RouteOverlay();
        map.addOverlay(overlay);
        List<RouteNode> nodes = new ArrayList<>(Arrays.asList(
                new RouteNode(20.98f, 52.23f, 9),
                new RouteNode(21.01f, 52.25f, 5),
                new RouteNode(21.05f, 52.27f, 9),
                new RouteNode(21.10f, 52.32f, 9)));
        overlay.setItems(nodes);

        // Level 3: only the first and last (one segment: 2 points).
        assertEquals(2, drawnPoints(overlay, map, 3.9f));
        // Level 4 (> 5 - 2): the DF 5 node joins: two segments, 4 points.
        assertEquals(4, drawnPoints(overlay, map, 4f));
        // Level 8 (> 9 - 2): every node: three segments.
        assertEquals(6, drawnPoints(overlay, map, 8f));
    }
}
