/*
 * Reads the trips of the first entry in "Objects" into Trip models. A missing or empty "Objects"
 * array, or a missing "Trips" array, leaves the list empty instead of throwing. Each trip's fields
 * are required except "Tr". fromJSON never sets id.
 */
package pl.valsaro.net.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.model.Trip;
import pl.valsaro.net.JSONDeserializable;

public final class GetObjectTripsResult implements JSONDeserializable {
    private String id;
    private final List<Trip> trips = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Trip> getTrips() {
        return trips;
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONArray jsonObjects = object.optJSONArray("Objects");
        if (jsonObjects == null || jsonObjects.length() == 0) {
            return;
        }
        // Only the first object is read, and any later entries in "Objects" are ignored.
        JSONArray jsonTrips = jsonObjects.getJSONObject(0).optJSONArray("Trips");
        if (jsonTrips == null) return;
        for (int i = 0; i < jsonTrips.length(); ++i) {
            Trip trip = tripFromJSON(jsonTrips.getJSONObject(i));
            trips.add(trip);
        }
    }

    private Trip tripFromJSON(JSONObject o) throws JSONException {
        Trip trip = new Trip();
        trip.setStartAdress(o.getString("SAd"));
        trip.setEndAdress(o.getString("EAd"));
        // Degrees are scaled by 1E6 and the int cast truncates toward zero, so 52.5 becomes
        // 52500000.
        trip.getStart().setLatitude1e6((int) (o.getDouble("SLat") * 1E6));
        trip.getStart().setLongitude1e6((int) (o.getDouble("SLong") * 1E6));
        trip.getEnd().setLatitude1e6((int) (o.getDouble("ELat") * 1E6));
        trip.getEnd().setLongitude1e6((int) (o.getDouble("ELong") * 1E6));
        String startDate = o.getString("SDate");
        // Takes the digits between '(' and '+', so "/Date(1000+0100)/" yields "1000", which is
        // parsed as a long. A string without '+' makes indexOf return -1 and substring throw.
        startDate = startDate.substring(startDate.indexOf('(') + 1, startDate.indexOf('+'));
        trip.setStartTime(Long.parseLong(startDate));
        String endDate = o.getString("EDate");
        endDate = endDate.substring(endDate.indexOf('(') + 1, endDate.indexOf('+'));
        trip.setEndTime(Long.parseLong(endDate));
        // optDouble returns NaN when "Tr" is missing, so the length becomes Float.NaN rather than
        // 0.
        trip.setLenghtKm((float) o.optDouble("Tr"));
        return trip;
    }
}
