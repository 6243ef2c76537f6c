/*
 * Turns the "Cities" array of a GetWeather response into Weather entries. The list is final and
 * only appended to, so repeated parses add more entries.
 */
package pl.valsaro.net.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Weather;
import pl.valsaro.net.JSONDeserializable;

public final class WeatherResult implements JSONDeserializable {

    private final List<Weather> cities = new ArrayList<>();


    public List<Weather> getCities() {
        return cities;
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONArray jsonCities = object.getJSONArray("Cities");
        for (int i = 0; i < jsonCities.length(); ++i) {
            JSONObject o = jsonCities.getJSONObject(i);
            // X is read as the longitude and Y as the latitude. Every field is required, so one
            // malformed city aborts the parse, while the cities already added stay in the list.
            GeoPoint location = GeoPoint.fromLonLat((float) o.getDouble("X"), (float) o.getDouble("Y"));
            String name = o.getString("Name");
            float temperatureMin = (float) o.getDouble("Tmin");
            float temperatureMax = (float) o.getDouble("Tmax");
            String iconName = o.getString("Icon");
            Weather weather = new Weather(location, name, temperatureMin, temperatureMax, iconName);
            cities.add(weather);
        }
    }
}
