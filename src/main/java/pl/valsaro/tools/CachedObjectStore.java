/*
 * Defines an in-memory store of vehicles grouped by category, with lookups by id, icon URLs and
 * observed ids, and a save that persists the grouped map.
 */
package pl.valsaro.tools;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;

public interface CachedObjectStore {

    Map<Category, List<LocalVehicle>> getMap();

    void save();

    Map<Long, String> getIdIconMapping();

    void setMap(Map<Category, List<LocalVehicle>> map);

    Set<Long> getObservedObjectId();

    LocalVehicle getFlatItemById(long id);

    boolean checkObservedFromPreferences();

}
