/*
 * Lets any located object report its position as a GeoPoint.
 */
package pl.valsaro.map;

public interface GeographicalLocation {
	GeoPoint getGeoPoint();
}
