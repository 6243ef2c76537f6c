/*
 * Builds the body for "GetObjectRoute" for a single object id over a time window. DistanceFactor,
 * AngleFactor and ZoomLevel are passed through unchanged. Responses are read into
 * GetObjectRouteResult.
 */
package pl.valsaro.net.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONRequest;

public class GetObjectRouteRequest implements JSONRequest<GetObjectRouteResult> {
    private final long id;
    private final long dateFrom;
    private final long dateTo;
    private final float distanceFactor;
    private final float angleFactor;
    private final int zoomLevel;

    public GetObjectRouteRequest(long id, long dateFrom, long dateTo, float distanceFactor, float angleFactor, int zoomLevel) {
        this.id = id;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.distanceFactor = distanceFactor;
        this.angleFactor = angleFactor;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        // An empty "Objects" array is sent, while the object itself is named by the top-level
        // "Id".
        JSONArray objects = new JSONArray();
        ret.put("Objects", objects);
        ret.put("Id", id);
        // The dates are written as a literal "/Date(value+0100)/" string with a fixed "+0100"
        // suffix, so dateFrom 1000 becomes "/Date(1000+0100)/". TimeUtils is not used here.
        ret.put("From", "/Date(" + dateFrom + "+0100)/");
        ret.put("To", "/Date(" + dateTo + "+0100)/");
        ret.put("DistanceFactor", distanceFactor);
        ret.put("AngleFactor", angleFactor);
        ret.put("ZoomLevel", zoomLevel);
        return ret.toString();
    }

    @Override
    public String getMethodName() {
        return "GetObjectRoute";
    }
}
