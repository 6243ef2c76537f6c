/*
 * Converts between geographic coordinates and pixel positions with the spherical Mercator
 * formulas, serving TiledMapView through the Projection interface. Both directions size the world
 * as 256 << maxLevel pixels, then divide (toPixels) or multiply (fromPixels) by the scale the view
 * reports for the requested level. This makes the two methods inverses apart from rounding.
 */
package pl.valsaro.map;

import android.graphics.Point;

public class MercatorProjection implements Projection {

    private final TiledMapView mapView;

    public MercatorProjection(TiledMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public GeoPoint fromPixels(int x, int y, float level) {
        final double scale = mapView.getScaleFromLevel(level);
        final int width = 256 << mapView.getMaxLevel();
        final double realLon = pixelXToLongitude(x, scale, width);
        final double realLat = pixelYToLatitude(y, scale, width);
        return GeoPoint.fromLonLat((float) realLon, (float) realLat);
    }

    @Override
    public Point toPixels(GeoPoint in, Point out, float level) {

        if (out == null) {
            out = new Point();
        }

        final double scale = mapView.getScaleFromLevel(level);
        final int width = 256 << mapView.getMaxLevel();

        // The int cast truncates toward zero; for example, longitude 0 maps to half the world
        // width divided by scale.
        out.x = (int) longitudeToPixelX(in.getLongitude(), scale, width);
        out.y = (int) latitudeToPixelY(in.getLatitude(), scale, width);

        return out;
    }

    private double longitudeToPixelX(double longitude, double scale, int pixelsWidth) {
        return ((longitude + 180) / 360 * pixelsWidth) / scale;
    }

    private double latitudeToPixelY(double latitude, double scale, int pixelsWidth) {
        // Latitude 0 gives the ratio 0.5, so the equator sits at half the world width, and higher
        // latitudes get smaller y.
        return ((0.5 - (Math.log((1 + Math.sin(latitude * Math.PI / 180)) / (1 - Math.sin(latitude * Math.PI / 180))) / (4 * Math.PI))) * pixelsWidth) / scale;
    }

    private double pixelXToLongitude(int pixelX, double scale, int pixelsWidth) {
        // the ratio is computed in float precision
        return (pixelX * 360.0F / pixelsWidth) * scale - 180;
    }

    private double pixelYToLatitude(int pixelY, double scale, int pixelsWidth) {
        return Math.atan(Math.sinh((1 - scale * 2 * pixelY / pixelsWidth) * Math.PI))
                * 180 / Math.PI;
    }
}
