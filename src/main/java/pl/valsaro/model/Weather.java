/*
 * Immutable weather report for a map location, with a city name, minimum and maximum temperature
 * and an icon string.
 */
package pl.valsaro.model;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.GeographicalLocation;

public class Weather implements GeographicalLocation {
	
	private final GeoPoint location;
	private final String city;
	private final float tempMin;
	private final float tempMax;
	private final String icon;
	
	/**
	 * Stores the values as given, without checking that tempMin does not exceed tempMax.
	 */
	public Weather(GeoPoint location, String city, float tempMin,
			float tempMax, String icon) {
		super();
		this.location = location;
		this.city = city;
		this.tempMin = tempMin;
		this.tempMax = tempMax;
		this.icon = icon;
	}
	
	@Override
	public GeoPoint getGeoPoint() {
		return location;
	}

	public float getTempMin() {
		return tempMin;
	}

	public float getTempMax() {
		return tempMax;
	}

	public String getCity() {
		return city;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return "Weather [location=" + location + ", city=" + city + ", tempMin=" + tempMin + ", tempMax=" + tempMax + ", icon=" + icon + "]";
	}

}
