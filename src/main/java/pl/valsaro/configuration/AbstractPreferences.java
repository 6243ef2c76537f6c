/*
 * Declares the per-user settings store: login credentials, the default map type, selected columns,
 * a category-to-vehicles map and observed object ids. Callers get an instance only through the
 * nested Factory, which validates its arguments and builds the SharedPreferences-backed
 * PreferencesImpl.
 */
package pl.valsaro.configuration;

import android.content.Context;

import java.util.List;
import java.util.Map;

import pl.valsaro.map.MapType;
import pl.valsaro.model.Category;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.utils.Validator;

public abstract class AbstractPreferences {
    public static final class Factory {
	private Factory() {

	}

	/**
	 * Checks the context and user id, then returns a fresh instance on every call; the values live
	 * in the user's preferences file, so separate instances for one user id read and write the
	 * same data.
	 */
	public static synchronized AbstractPreferences get(Context context, String userId) {
	    Validator.throwIllegalArgumentExceptionIfNull(context, "context");
	    Validator.throwIllegalArgumentExceptionIfNullOrEmpty(userId, "userId");

	    return build(context, userId);
	}

	private static AbstractPreferences build(Context context, String userId) {
	    return new PreferencesImpl(context, userId);
	}
    }

    public abstract boolean hasValidCredentials();

    public abstract void setPasswordHash(String passwordHash);

    public abstract void setUsername(String username);

    public abstract String getUsername();

    public abstract String getPasswordHash();

    public abstract MapType getDefaultMapType();

    public abstract void setDefaultMapType(MapType mapType);

    public abstract void clearCredentails();

    public abstract List<CategoryItem> getSelectedColumns();

    public abstract void setSelectedColumns(List<CategoryItem> list);

    public abstract void setObjectsMap(Map<Category, List<LocalVehicle>> map);

    public abstract Map<Category, List<LocalVehicle>> getObjectMap();

    public abstract void changeObservedObjectId(long id, boolean observe);

    public abstract List<Long> getObservedObjectIds();
}
