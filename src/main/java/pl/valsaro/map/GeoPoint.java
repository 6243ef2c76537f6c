/*
 * A point stored as longitude and latitude in millionths of a degree held in ints, with value
 * equality over both fields. Factories convert from an Android Location or degree floats, and
 * getters convert back to degrees.
 */
package pl.valsaro.map;

import android.location.Location;

import java.io.Serializable;

public class GeoPoint implements GeographicalLocation, Serializable {
    private static final long serialVersionUID = 2416113864575303122L;

    public static final GeoPoint fromLocation(Location location) {
	return GeoPoint.fromLonLat((float) location.getLongitude(), (float) location.getLatitude());
    }

    public static final GeoPoint fromLonLat(float longitudeDegrees, float latitudeDegrees) {
	// Multiplies by one million and truncates toward zero: 19.5 degrees gives 19500000, and
	// -0.0000015 gives -1.
	return new GeoPoint((int) (longitudeDegrees * 1E6), (int) (latitudeDegrees * 1E6));
    }

    private int longitude1e6;

    private int latitude1e6;

    public GeoPoint() {
	longitude1e6 = 0;
	latitude1e6 = 0;
    }

    public GeoPoint(int longitude1e6, int latitude1e6) {
	this.longitude1e6 = longitude1e6;
	this.latitude1e6 = latitude1e6;
    }

    public void setLongitude1e6(int newLongitude1e6) {
	this.longitude1e6 = newLongitude1e6;
    }

    public void setLatitude1e6(int newLatitude1e6) {
	this.latitude1e6 = newLatitude1e6;
    }

    public int getLongitude1e6() {
	return longitude1e6;
    }

    public int getLatitude1e6() {
	return latitude1e6;
    }

    public double getLongitude() {
	// Divides as double, so 19500000 gives 19.5.
	return longitude1e6 / 1E6;
    }

    public double getLatitude() {
	return latitude1e6 / 1E6;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + latitude1e6;
	result = prime * result + longitude1e6;
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Requiring the exact class means a subclass instance never equals a GeoPoint, keeping equals
	// symmetric.
	if (getClass() != obj.getClass())
	    return false;
	GeoPoint other = (GeoPoint) obj;
	if (latitude1e6 != other.latitude1e6)
	    return false;
	if (longitude1e6 != other.longitude1e6)
	    return false;
	return true;
    }

    @Override
    public String toString() {
	return "GeoPoint [longitude1e6=" + longitude1e6 + ", latitude1e6=" + latitude1e6 + "]";
    }

    public String toShortString() {
	return "GeoPoint [x=" + longitude1e6 + ", y=" + latitude1e6 + "]";
    }

    @Override
    public GeoPoint getGeoPoint() {
	// A point is its own location, which satisfies GeographicalLocation.
	return this;
    }

}
