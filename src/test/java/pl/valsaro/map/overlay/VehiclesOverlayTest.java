package pl.valsaro.map.overlay;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Vehicle;
import pl.valsaro.utils.GroupIconFactory;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VehiclesOverlayTest {

    private final FinderMapView map = new FinderMapView(RuntimeEnvironment.getApplication());

    /** A vehicle dx, dy pixels away from 20 E 50 N at level 10. */
    private Vehicle at(long id, int dx, int dy) {
        Point p = map.getProjection().toPixels(GeoPoint.fromLonLat(20, 50), null, 10);
        GeoPoint g = map.getProjection().fromPixels(p.x + dx, p.y + dy, 10);
        return new Vehicle(id, Arrays.asList("Longitude", "Latitude"),
                Arrays.asList(String.valueOf(g.getLongitude()), String.valueOf(g.getLatitude())));
    }

    private List<Integer> groupSizes(VehiclesOverlay overlay, float level) {
        map.setLevel(level);
        List<Integer> sizes = new ArrayList<>();
        for (GroupedOverlayItem group : overlay.getGroupedOverlayItemsForScale()) {
            sizes.add(group.getContainerSize());
        }
        return sizes;
    }

    @Test
    public void markersCloserThan30PixelsAreGroupedBelowTheThresholdLevel() {
        VehiclesOverlay overlay = new VehiclesOverlay(new GroupIconFactory(RuntimeEnvironment.getApplication()), 15);
        map.addOverlay(overlay);
        overlay.setVehicles(Arrays.asList(at(1, 0, 0), at(2, 29, 0), at(3, 0, 31), at(4, 500, 500)));
        // 1 and 2 are 29 px apart: one group; 3 is over 30 px below it; 4 is far
        assertEquals(Arrays.asList(2, 1, 1), groupSizes(overlay, 10));
        // a level lower everything is half as far apart
        assertEquals(Arrays.asList(3, 1), groupSizes(overlay, 9));
        // from the threshold level on nothing is grouped
        assertEquals(Arrays.asList(1, 1, 1, 1), groupSizes(overlay, 15));
        // new data drops the groupings made from the old
        overlay.setVehicles(Arrays.asList(at(1, 0, 0), at(4, 10, 10)));
        assertEquals(Arrays.asList(2), groupSizes(overlay, 10));
    }
}
