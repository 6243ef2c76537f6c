package pl.valsaro.map;

import android.graphics.Point;

public interface Projection {

    /**
     * Inverse of toPixels: converts pixel coordinates at the given zoom level to a GeoPoint.
     */
    GeoPoint fromPixels(int x, int y, float level);

    /**
     * Computes pixel coordinates from GeoPoint at the given zoom level
     *
     * @param in   source GeoPoint
     * @param out  pixel coordinates will be stored here. If null, new object
     *             will be created
     * @param level zoom level
     * @return modified @param out when not null, otherwise new object
     */
    Point toPixels(GeoPoint in, Point out, float level);

}
