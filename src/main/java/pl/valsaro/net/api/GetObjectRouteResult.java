/*
 * Turns the "ObjectRoutes" array into RouteNode entries in response order. The list is final and
 * only appended to, so a second parse adds after the first.
 */
package pl.valsaro.net.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.model.RouteNode;
import pl.valsaro.net.JSONDeserializable;

public final class GetObjectRouteResult implements JSONDeserializable {

    private final List<RouteNode> nodes = new ArrayList<>();

    public List<RouteNode> getNodes() {
        return nodes;
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONArray routes = object.getJSONArray("ObjectRoutes");
        for (int i = 0; i < routes.length(); ++i) {
            JSONObject o = routes.getJSONObject(i);
            // X and Y are narrowed to float and DF is read as an int. A missing key or non-numeric
            // value throws and ends the loop, but nodes already added stay in the list.
            RouteNode node = new RouteNode(
                    (float) o.getDouble("X"),
                    (float) o.getDouble("Y"),
                    o.getInt("DF")
            );
            nodes.add(node);
        }
    }

}
