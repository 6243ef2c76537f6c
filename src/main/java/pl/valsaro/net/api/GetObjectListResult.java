/*
 * Turns the "Objects" array of a GetObjectList response into MonitoredObject entries. The list is
 * final and only ever appended to, so parsing twice into one instance repeats every entry.
 */
package pl.valsaro.net.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.model.MonitoredObject;
import pl.valsaro.net.JSONDeserializable;

public final class GetObjectListResult implements JSONDeserializable {
    private final List<MonitoredObject> monitored = new ArrayList<>();

    public GetObjectListResult() {
        super();
    }

    public List<MonitoredObject> getMonitored() {
        return monitored;
    }


    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONArray jsonObjects = object.getJSONArray("Objects");
        for (int i = 0; i < jsonObjects.length(); ++i) {
            JSONObject obj = jsonObjects.getJSONObject(i);
            MonitoredObject monitoredObject = new MonitoredObject();
            // The opt getters never throw: a missing ID or ParentID becomes 0 and a missing string
            // field becomes "". Only the "Objects" array itself is required.
            monitoredObject.setId(obj.optInt("ID"));
            monitoredObject.setParentId(obj.optInt("ParentID"));
            monitoredObject.setName(obj.optString("Name"));
            monitoredObject.setType(obj.optString("Type"));
            monitoredObject.setIconUrl(obj.optString("IconUrl"));
            getMonitored().add(monitoredObject);
        }
    }
}
