/*
 * Builds the body for "GetObjectData": which object ids to query and which column names to return.
 * Both constructors copy their arguments into the class's own lists. The getters hand out those
 * same lists, so a caller can fill an instance made with the no-argument constructor before
 * calling toJSON.
 */
package pl.valsaro.net.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONRequest;

public class GetObjectDataRequest implements JSONRequest<GetObjectDataResult> {

    private final List<Long> ids = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();

    public GetObjectDataRequest() {

    }

    /**
     * addAll copies the elements, so later changes to the caller's collection do not reach the
     * request. A null collection throws a NullPointerException.
     */
    public GetObjectDataRequest(Collection<Long> ids) {
        this.ids.clear();
        this.ids.addAll(ids);
    }

    public GetObjectDataRequest(Collection<Long> ids, Collection<String> columns) {
        this.ids.clear();
        this.ids.addAll(ids);
        this.columns.clear();
        this.columns.addAll(columns);
    }

    public List<Long> getIds() {
        return ids;
    }

    public List<String> getColumns() {
        return columns;
    }

    @Override
    public String toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        JSONArray jsonColumns = new JSONArray(getColumns());
        JSONArray jsonObjects = new JSONArray();
        for (Long id : getIds()) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", id);
            jsonObjects.put(jsonObj);
        }
        ret.put("Columns", jsonColumns);
        ret.put("Objects", jsonObjects);
        return ret.toString();
    }

    @Override
    public String getMethodName() {
        return "GetObjectData";
    }

}
