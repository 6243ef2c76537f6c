/*
 * Builds the body for "GetWeather": a bounding box in degrees plus a scale. The constructor takes
 * coordinates as integer millionths of a degree and converts them once.
 */
package pl.valsaro.net.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONRequest;

public class WeatherRequest implements JSONRequest<WeatherResult> {

    private final float minLongitude;
    private final float minLatitude;
    private final float maxLongitude;
    private final float maxLatitude;
    private final int scale;

    public WeatherRequest(int minLongitude1e6, int minLatitude1e6,
                          int maxLongitude1e6, int maxLatitude1e6,
                          int scale) {
        // Dividing by the double 1e6 avoids integer truncation, so 21012345 becomes 21.012345,
        // which the float cast then rounds to about seven significant digits.
        this.minLongitude = (float)(minLongitude1e6 / 1e6);
        this.minLatitude = (float)(minLatitude1e6 / 1e6);
        this.maxLongitude = (float)(maxLongitude1e6 / 1e6);
        this.maxLatitude = (float)(maxLatitude1e6 / 1e6);
        this.scale = scale;
    }

    @Override
    public String toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        // Keys ending in X carry longitudes and keys ending in Y carry latitudes.
        ret.put("MinX", minLongitude);
        ret.put("MaxX", maxLongitude);
        ret.put("MinY", minLatitude);
        ret.put("MaxY", maxLatitude);
        ret.put("Scale", scale);
        return ret.toString();
    }

    @Override
    public String getMethodName() {
        return "GetWeather";
    }
}
