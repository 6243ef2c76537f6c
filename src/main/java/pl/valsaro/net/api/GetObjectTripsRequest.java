/*
 * Builds the body for the server method "GetObjectTrip" for one object on one date. The date uses
 * the same "/Date(value+0100)/" form as the route request, and the id is wrapped in a one-element
 * "Objects" array.
 */
package pl.valsaro.net.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONRequest;

public class GetObjectTripsRequest implements JSONRequest<GetObjectTripsResult> {
    private final long id;
    private final long date;

    public GetObjectTripsRequest(long id, long date) {
        this.id = id;
        this.date = date;
    }

    @Override
    public String toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("Date", "/Date(" + date + "+0100)/");
        JSONArray objects = new JSONArray();
        objects.put(new JSONObject().put("Id", id));
        ret.put("Objects", objects);
        return ret.toString();
    }

    @Override
    public String getMethodName() {
        return "GetObjectTrip";
    }
}
