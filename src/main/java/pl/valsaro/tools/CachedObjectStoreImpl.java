/*
 * Keeps a category-to-vehicles map together with three indexes derived from it: observed ids, id
 * to icon URL, and id to vehicle. The map is loaded lazily from the session's preferences on the
 * first getMap call, or replaced through setMap, and both paths call resynchronize. Until one of
 * them has run, the indexes stay empty. save writes the map back to preferences. Calls that read
 * preferences rely on a logged-in session, because getPreferences returns null otherwise.
 */
package pl.valsaro.tools;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import pl.valsaro.FinderApplication.Tools;
import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;

public final class CachedObjectStoreImpl implements CachedObjectStore {

    private final Set<Long> observedObjects = new HashSet<Long>();
    private final Map<Long, String> iconUrlMapping = new Hashtable<Long, String>();
    private final Map<Long, LocalVehicle> mapping = new Hashtable<Long, LocalVehicle>();
    private Map<Category, List<LocalVehicle>> map;

    private CachedObjectStoreImpl() {

    }

    public static CachedObjectStoreImpl build() {
        return new CachedObjectStoreImpl();
    }

    /**
     * All three indexes are cleared first, so a vehicle removed from the map leaves no stale
     * entry. A null map leaves them empty, and a null category list is skipped. A vehicle counts
     * as observed if it is selected or its id is in the stored observed ids. A later vehicle with
     * the same id overwrites the earlier one in the indexes.
     */
    private void resynchronize() {
        observedObjects.clear();
        iconUrlMapping.clear();
        mapping.clear();

        List<LocalVehicle> current;
        Set<Entry<Category, List<LocalVehicle>>> entries = null;

        if (map != null) {
            entries = map.entrySet();
            if (entries != null) {
                List<Long> observedObjectIds = Tools.getSessionController().getPreferences().getObservedObjectIds();

                for (Entry<Category, List<LocalVehicle>> entry : entries) {
                    current = entry.getValue();
                    if (current == null) {
                        continue;
                    }
                    for (LocalVehicle o : current) {
                        if (o.isSelected() || observedObjectIds.contains(o.getId())) {
                            observedObjects.add(o.getId());
                        }
                        if (o.getIconUrl() != null) {
                            iconUrlMapping.put(o.getId(), o.getIconUrl());
                        }
                        mapping.put(o.getId(), o);
                    }
                }
            }
        }
    }

    @Override
    public Map<Category, List<LocalVehicle>> getMap() {
        // A null map from preferences is not kept, so each later call tries the load again.
        if (map == null) {
            map = Tools.getSessionController().getPreferences().getObjectMap();
            resynchronize();
        }
        return map;
    }

    @Override
    public void save() {
        // Nothing is written if the map was never loaded or set.
        if (map != null) {
            Tools.getSessionController().getPreferences().setObjectsMap(map);
        }
    }

    @Override
    public Map<Long, String> getIdIconMapping() {
        // The unmodifiable views wrap the live fields, so callers see later resynchronizations but
        // cannot change the indexes.
        return Collections.unmodifiableMap(iconUrlMapping);
    }

    @Override
    public LocalVehicle getFlatItemById(long id) {
        return mapping.get(id);
    }

    @Override
    public void setMap(Map<Category, List<LocalVehicle>> map) {
        this.map = map;
        resynchronize();
    }

    @Override
    public Set<Long> getObservedObjectId() {
        return Collections.unmodifiableSet(observedObjects);
    }

    @Override
    public boolean checkObservedFromPreferences() {
        // This checks the stored ids, not the in-memory observed set, so vehicles marked only by
        // isSelected do not count here.
        return Tools.getSessionController().getPreferences().getObservedObjectIds().size() > 0;
    }

}
