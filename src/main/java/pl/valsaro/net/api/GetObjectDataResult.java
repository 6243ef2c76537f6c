/*
 * Turns each entry of the "Objects" array in a GetObjectData response into a Vehicle, built from
 * its id and the string cells of its first position row. vehicles stays null until fromJSON runs.
 * Only getVehiclesCount guards against that null.
 */
package pl.valsaro.net.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.model.Vehicle;
import pl.valsaro.net.JSONDeserializable;

public final class  GetObjectDataResult implements JSONDeserializable {

    private List<Vehicle> vehicles;
    private List<String> ids;

    public GetObjectDataResult() {

    }

    public int getVehiclesCount() {
        // Returns 0 before any parse instead of failing on the null list.
        if (vehicles == null) return 0;
        return vehicles.size();
    }

    public Vehicle getVehicle(int i) {
        return vehicles.get(i);
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }


    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONArray objects = object.getJSONArray("Objects");
        vehicles = new ArrayList<>();
        for (int i = 0; i < objects.length(); ++i) {
            JSONObject v = objects.getJSONObject(i);
            // isNull is true for both a missing and a null "Positions", and such objects are
            // skipped. As a result, index i in getVehicle need not match the object's position in
            // the response.
            if (v.isNull("Positions")) continue;
            long objectId = v.getLong("Id");
            // Only the first row of "Positions" is used, and an empty "Positions" array throws a
            // JSONException.
            JSONArray array = v.getJSONArray("Positions").getJSONArray(0);

            List<String> data = new ArrayList<>();
            for (int j = 0; j < array.length(); ++j) {
                // Each cell is read with getString and kept in array order.
                data.add(array.getString(j));
            }
            Vehicle vehicle = new Vehicle(objectId, data);
            vehicles.add(vehicle);
        }
    }
}
