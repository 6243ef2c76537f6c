/*
 * Turns the "Alarms" array of a GetAlarms response into Alarm models, one per element and in array
 * order. getAlarms returns null until fromJSON has run.
 */
package pl.valsaro.net.api;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Alarm;
import pl.valsaro.net.JSONDeserializable;
import pl.valsaro.utils.TimeUtils;

public class GetAlarmsResult implements JSONDeserializable {
    private List<Alarm> alarms;

    public GetAlarmsResult() {
        super();
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // getJSONArray throws a JSONException when "Alarms" is missing, so the whole parse fails.
        JSONArray jsonAlarms = object.getJSONArray("Alarms");
        // A new list on each call means a second fromJSON replaces the earlier alarms instead of
        // adding to them.
        alarms = new LinkedList<>();
        for (int i = 0; i < jsonAlarms.length(); ++i) {
            JSONObject jsonAlarm = jsonAlarms.getJSONObject(i);
            // The alarm's id comes from "ObjectID", so alarms for the same object share one id.
            long objectId = jsonAlarm.getLong("ObjectID");
            long timeStamp = TimeUtils.parseServerDate(jsonAlarm.getString("Date"));
            // "x" is passed as the longitude and "y" as the latitude, each narrowed from double to
            // float.
            GeoPoint geoPoint = GeoPoint.fromLonLat((float) jsonAlarm.getDouble("x"), (float) jsonAlarm.getDouble("y"));
            String description = jsonAlarm.getString("EventDescription");
            String address = jsonAlarm.getString("Address");

            Alarm alarm = new Alarm();
            alarm.setId(objectId);
            alarm.setEventDescription(description);
            alarm.setLocation(geoPoint);
            alarm.setTimestamp(timeStamp);
            alarm.setAddress(address);
            alarms.add(alarm);
        }
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }
}
