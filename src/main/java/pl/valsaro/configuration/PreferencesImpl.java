/*
 * Stores one user's settings in a SharedPreferences file named from the user id. Credentials are
 * plain strings, the map type is an int code, flexjson turns the column list and category map into
 * JSON text, and observed ids are a comma-separated string. Each setter opens an editor, writes
 * one key and commits at once, and getters read the file every time, so an instance holds only the
 * context and file name.
 */
package pl.valsaro.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.valsaro.map.MapType;
import pl.valsaro.model.Category;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.utils.Validator;

class PreferencesImpl extends AbstractPreferences {
    private final String preferencesName;
    private final Context context;

    public PreferencesImpl(Context context, String userId) {
	Validator.throwIllegalArgumentExceptionIfNullOrEmpty(userId, "userId");
	Validator.throwIllegalArgumentExceptionIfNull(context, "context");

	this.context = context;
	// One file per user: user id "42" gives "pl.finder.preferences.42", so users on one device
	// never share settings.
	preferencesName = "pl.finder.preferences." + userId;
    }

    private void putString(String key, String value) {
	// commit() writes synchronously on the calling thread; its boolean result is ignored.
	SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
	editor.putString(key, value);
	editor.commit();
    }

    private String getString(String key) {
	return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(key, null);
    }

    @Override
    public boolean hasValidCredentials() {
	// Only checks that a hash is stored; the hash itself is not verified here.
	return getPasswordHash() != null;
    }

    @Override
    public void setPasswordHash(String passwordHash) {
	putString(KEYS.PASSWORD_HASH, passwordHash);
    }

    @Override
    public void setUsername(String username) {
	putString(KEYS.USERNAME, username);
    }

    @Override
    public String getUsername() {
	return getString(KEYS.USERNAME);
    }

    @Override
    public String getPasswordHash() {
	return getString(KEYS.PASSWORD_HASH);
    }

    @Override
    public MapType getDefaultMapType() {
	// -1 marks a value never stored; it and any code other than 0, 1 or 2 fall back to SCHEMATIC.
	// The codes must match setDefaultMapType and the dialog order in the map activity's click
	// handler.
	int mapType = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt(KEYS.DEFAULT_MAP_TYPE, -1);
	switch (mapType) {
	case 0:
	    return MapType.SCHEMATIC;
	case 1:
	    return MapType.SATTELITE;
	case 2:
	    return MapType.HYBRID;
	}
	return MapType.SCHEMATIC;
    }

    @Override
    public void setDefaultMapType(MapType mapType) {
	SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
	// A null or unknown type is stored as 0, which reads back as SCHEMATIC.
	if (mapType == MapType.SCHEMATIC)
	    editor.putInt(KEYS.DEFAULT_MAP_TYPE, 0);
	else if (mapType == MapType.SATTELITE)
	    editor.putInt(KEYS.DEFAULT_MAP_TYPE, 1);
	else if (mapType == MapType.HYBRID)
	    editor.putInt(KEYS.DEFAULT_MAP_TYPE, 2);
	else
	    editor.putInt(KEYS.DEFAULT_MAP_TYPE, 0);
	editor.commit();
    }

    @Override
    public void clearCredentails() {
	// SharedPreferences treats a null string as removal, so getPasswordHash then returns null and
	// hasValidCredentials false; the username stays stored.
	setPasswordHash(null);
    }

    @Override
    public List<CategoryItem> getSelectedColumns() {
	String string = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(KEYS.SELECTED_COLUMNS, null);
	// Returns null, not an empty list, when nothing was saved or it was cleared with null.
	if (string == null)
	    return null;
	JSONDeserializer<List<CategoryItem>> deser = new JSONDeserializer<List<CategoryItem>>();
	// Makes the root JSON array deserialize as a LinkedList.
	deser.use(null, LinkedList.class);
	return deser.deserialize(string);
    }

    @Override
    public void setSelectedColumns(List<CategoryItem> list) {
	SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
	// A null list removes the key; otherwise include("*") is needed because flexjson leaves
	// collections out by default.
	if (list == null)
	    editor.putString(KEYS.SELECTED_COLUMNS, null);
	else
	    editor.putString(KEYS.SELECTED_COLUMNS, new JSONSerializer().include("*").serialize(list));
	editor.commit();
    }

    @Override
    public void setObjectsMap(Map<Category, List<LocalVehicle>> map) {
	SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
	if (map == null)
	    editor.putString(KEYS.OBJECT_MAP, null);
	else {
	    // JSON object keys can only be strings, so the map is stored as a list of category/items
	    // pairs built by wrap.
	    String str = new JSONSerializer().include("*.children").include("*").serialize(wrap(map));
	    editor.putString(KEYS.OBJECT_MAP, str);
	}
	editor.commit();
    }

    private List<MapWrapper> wrap(Map<Category, List<LocalVehicle>> map) {
	List<MapWrapper> result = new LinkedList<MapWrapper>();
	for (Map.Entry<Category, List<LocalVehicle>> entry : map.entrySet()) {
	    MapWrapper wrapper = new MapWrapper();
	    wrapper.setCategory(entry.getKey());
	    wrapper.setItems(entry.getValue());
	    result.add(wrapper);
	}
	return result;
    }

    private Map<Category, List<LocalVehicle>> unwrap(List<MapWrapper> wrappers) {
	// Entries come back sorted by Category's natural ordering, not in the order passed to
	// setObjectsMap, and a repeated category keeps only the last pair's items.
	Map<Category, List<LocalVehicle>> result = new TreeMap<Category, List<LocalVehicle>>();
	for (MapWrapper wrapper : wrappers) {
	    result.put(wrapper.getCategory(), wrapper.getItems());
	}
	return result;
    }

    @Override
    public Map<Category, List<LocalVehicle>> getObjectMap() {
	String string = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(KEYS.OBJECT_MAP, null);
	if (string == null)
	    return null;
	JSONDeserializer<List<MapWrapper>> deser = new JSONDeserializer<List<MapWrapper>>();
	deser.use(null, LinkedList.class);
	return unwrap(deser.deserialize(string));
    }
    
    @Override
    public void changeObservedObjectId(long id, boolean observe) {
	SharedPreferences p = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	String string = p.getString(KEYS.OBSERVED_IDS, null);
	// Read, change and write back happen in one call; a missing key starts from an empty list.
	List<Long> idList = textIdsToList(string);
	
	if (observe) {
	    // Adding an id already present does nothing, so the stored list holds no duplicates.
	    if (!idList.contains(id)) {
		idList.add(id);
	    }
	} else {
	    // Boxing explicitly removes by value rather than by index; an absent id leaves the list
	    // unchanged.
	    idList.remove(Long.valueOf(id));
	}
	
	String textIdsList = idListToString(idList);
	SharedPreferences.Editor editor = p.edit();
	editor.putString(KEYS.OBSERVED_IDS, textIdsList);
	editor.commit();
    }
    
    @Override
    public List<Long> getObservedObjectIds() {
	SharedPreferences p = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	String string = p.getString(KEYS.OBSERVED_IDS, null);
	return textIdsToList(string);
    }
    
    /**
     * Example: "5,7," splits into "5" and "7" because split drops trailing empty strings, giving
     * [5, 7]; "" gives one empty piece, which fails parsing and is skipped, giving [].
     */
    private List<Long> textIdsToList(String string) {
	List<Long> idList = new ArrayList<Long>();
	if (string == null)
	    return idList;
	String[] textIds = string.split(",");
	for (String textId : textIds) {
	    try {
	    	long id = Long.parseLong(textId);
		    idList.add(id);
	    } catch (NumberFormatException ex) {
		continue;
	    }
	}
	return idList;
    }
    
    /**
     * A comma follows every id, so [5, 7] becomes "5,7," and an empty list becomes "", both of
     * which textIdsToList reads back.
     */
    private String idListToString(List<Long> idList) {
	StringBuilder b = new StringBuilder();
	for (long id : idList) {
	    b.append(id);
	    b.append(",");
	}
	return b.toString();
    }
    
    /**
     * These strings are the stored key names; changing one makes previously saved values
     * unreachable.
     */
    private static final class KEYS {
	public static final String PASSWORD_HASH = "passwordhash";
	public static final String USERNAME = "username";
	public static final String OBJECT_MAP = "objectMap";
	public static final String SELECTED_COLUMNS = "selectedColumns";
	public static final String DEFAULT_MAP_TYPE = "DEFAULT_MAP_TYPE";
	public static final String OBSERVED_IDS = "observedIds";
    }
}
