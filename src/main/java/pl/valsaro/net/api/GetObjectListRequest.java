/*
 * Builds the fixed body for "GetObjectList", with empty "Objects" and "Groups" arrays, so every
 * instance sends the same request.
 */
package pl.valsaro.net.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONRequest;

public class GetObjectListRequest implements JSONRequest<GetObjectListResult> {
    @Override
    public String toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("Objects", new JSONArray());
        ret.put("Groups", new JSONArray());
        return ret.toString();
    }

    @Override
    public String getMethodName() {
        return "GetObjectList";
    }
}
