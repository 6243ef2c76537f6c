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

    /**
     * Each call replaces the previous list. A missing "Alarms" array or any missing field throws
     * JSONException, so one bad entry fails the whole parse.
     */
    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONArray alms = object.getJSONArray("Alarms");
        alarms = new LinkedList<>();
        for (int i = 0; i < alms.length(); ++i) {
            JSONObject al = alms.getJSONObject(i);
            long objectId = al.getLong("ObjectID");
            long timeStamp = TimeUtils.parseServerDate(al.getString("Date"));
            // "x" is passed as longitude and "y" as latitude, both narrowed to float.
            GeoPoint geoPoint = GeoPoint.fromLonLat((float) al.getDouble("x"), (float) al.getDouble("y"));
            String description = al.getString("EventDescription");
            String address = al.getString("Address");

            Alarm alarm = new Alarm();
            alarm.setId(objectId);
            alarm.setEventDescription(description);
            alarm.setLocation(geoPoint);
            alarm.setTimestamp(timeStamp);
            alarm.setAddress(address);
            alarms.add(alarm);
        }
    }

    /**
     * Returns null until fromJSON has run.
     */
    public List<Alarm> getAlarms() {
        return alarms;
    }
}
