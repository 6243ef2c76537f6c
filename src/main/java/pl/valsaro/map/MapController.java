package pl.valsaro.map;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Collection;

public class MapController {

	private final TiledMapView mapView;

	public MapController(TiledMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Aligns map so all the points from the list are visible in the part of
	 * the map that the padding leaves. Map is transfered to the new position in
	 * animated way when isAnimated is set
	 * 
	 * @param points
	 *            list of points
	 * @param padding
	 *            padding
	 * @param isAnimated
	 *            whether the map center is moved with animation
	 */
	public void alignTo(Collection<? extends GeographicalLocation> points, Rect padding, boolean isAnimated) {

		// Calculate collection bounds
		if (points == null)
			throw new IllegalArgumentException("points list is null");

		// An empty collection would leave the bounds at their sentinel values, so it is rejected
		// instead.
		if (points.isEmpty())
			throw new IllegalArgumentException("points list is empty");

		// Sentinels let the first point set all four bounds; with one point, min equals max and
		// the box has zero size.
		int minLon = Integer.MAX_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int maxLat = Integer.MIN_VALUE;

		for (GeographicalLocation location : points) {
			final int lon = location.getGeoPoint().getLongitude1e6();
			final int lat = location.getGeoPoint().getLatitude1e6();
			minLon = Math.min(minLon, lon);
			minLat = Math.min(minLat, lat);
			maxLon = Math.max(maxLon, lon);
			maxLat = Math.max(maxLat, lat);
		}
		alignTo(minLon, minLat, maxLon, maxLat, padding, isAnimated);
	}

    public void alignTo(int minLon, int minLat, int maxLon, int maxLat, Rect padding,
                               boolean isAnimated) {

        GeoPoint targetCenter = new GeoPoint();

        final GeoPoint geoTopLeft = new GeoPoint(minLon, minLat);
        final GeoPoint geoBottomRight = new GeoPoint(maxLon, maxLat);

        getSegmentCenter(geoTopLeft, geoBottomRight, targetCenter);

        final float processedLevel = getBestLevelForBoundingBox(geoTopLeft, geoBottomRight,
                mapView.getWidth(), mapView.getHeight() - (padding != null ? padding.top : 0));

        // Padding is applied in pixels at the chosen level: the level fits the height below
        // padding.top, and the center moves right by padding.left and up by half of padding.top,
        // so the points sit in the middle below it; right and bottom are not read.
        if (padding != null) {
            final Point centerPixels = mapView.getProjection().toPixels(targetCenter, null,
                    processedLevel);
            centerPixels.x += padding.left;
            centerPixels.y -= padding.top / 2;
            targetCenter = mapView.getProjection().fromPixels(centerPixels.x, centerPixels.y,
                    processedLevel);
        }

        mapView.setLevel(processedLevel);
        if (isAnimated) {
            mapView.moveMapCenterTo(targetCenter);
        } else {
            mapView.setMapCenter(targetCenter);
        }
    }

    private void getSegmentCenter(GeoPoint geoTopLeft, GeoPoint geoBottomRight, GeoPoint result) {
        final int startLongitude = Math.min(
                geoTopLeft.getLongitude1e6(),
                geoBottomRight.getLongitude1e6()
        );
        final int startLatitude = Math.min(
                geoTopLeft.getLatitude1e6(),
                geoBottomRight.getLatitude1e6()
        );
        // Minimum plus half the span, truncated by integer division: bounds 10 and 15 give 10 + 2
        // = 12.
        final int x = startLongitude + Math.abs((geoTopLeft.getLongitude1e6() -
                geoBottomRight.getLongitude1e6())) / 2;
        final int y = startLatitude + Math.abs((geoTopLeft.getLatitude1e6() -
                geoBottomRight.getLatitude1e6())) / 2;

        result.setLongitude1e6(x);
        result.setLatitude1e6(y);
    }

    private int getBestLevelForBoundingBox(GeoPoint geoTopLeft, GeoPoint geoBottomRight,
                                           int width, int height) {
        // A view with no size yet cannot be measured, so half the level range is returned.
        if (width == 0 || height == 0) {
            return (mapView.getMaxLevel() - mapView.getMinLevel()) / 2;
        }

        final Point geoTopLeftScreen = new Point();
        final Point geoBottomRightScreen = new Point();

        mapView.getProjection().toPixels(geoTopLeft, geoTopLeftScreen, mapView.getMaxLevel());
        mapView.getProjection().toPixels(geoBottomRight, geoBottomRightScreen, mapView.getMaxLevel());

        final int diffX = Math.abs(geoBottomRightScreen.x - geoTopLeftScreen.x);
        final int diffY = Math.abs(geoBottomRightScreen.y - geoTopLeftScreen.y);

        // Each axis drops one level per doubling of span over view size: a 4000 px span in a 1000
        // px view gives max level minus 2. A zero span yields infinity and ends clamped to the max
        // level.
        final double maxLevelXAspect = mapView.getMaxLevel() - (Math.floor(Math.log((double) diffX / width) / Math.log(2)));
        final double maxLevelYAspect = mapView.getMaxLevel() - (Math.floor(Math.log((double) diffY / height) / Math.log(2)));

        // One extra level is taken off as margin, then the result is clamped to the level range.
        double calculatedLevel = Math.min(maxLevelXAspect, maxLevelYAspect) - 1.0;
        calculatedLevel = Math.max(calculatedLevel, mapView.getMinLevel());
        calculatedLevel = Math.min(calculatedLevel, mapView.getMaxLevel());

        return (int) Math.floor(calculatedLevel);
    }

}
