/*
 * Immutable route point built from a longitude and latitude, with an integer distance factor.
 * getLocation and getGeoPoint return the same GeoPoint.
 */
package pl.valsaro.model;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.GeographicalLocation;

public class RouteNode implements GeographicalLocation {
	private final GeoPoint location;

	private final int distanceFactor;

	/**
	 * Takes longitude first, then latitude.
	 */
	public RouteNode(final float lon, final float lat, final int distanceFactor) {
		this.location = GeoPoint.fromLonLat(lon, lat);
		this.distanceFactor = distanceFactor;
	}

	@Override
	public String toString() {
		return "RouteNode [location=" + location + ", df=" + distanceFactor + "]";
	}

	public GeoPoint getLocation() {
		return location;
	}

	public int getDistanceFactor() {
		return distanceFactor;
	}

	@Override
	public GeoPoint getGeoPoint() {
		return location;
	}

}
