/*
 * Tracks the logged-in user id and that user's preferences, restoring the last remembered id from
 * a common preferences file at construction. login and logout change both the remembered id on
 * disk and the in-memory fields under the instance lock, so readers see either the old user or the
 * new one. Preferences are set only while a user id is set.
 */
package pl.valsaro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import pl.valsaro.configuration.AbstractPreferences;
import pl.valsaro.utils.Validator;

public class SessionController {

    private static final String REMEMBERED_USER_ID_KEY = "rememberedUserId";
    private static final String COMMON_PREFERENCES = "pl.finder.preferences.COMMON";

    private final Context context;
    private String userId;
    private AbstractPreferences preferences;

    public SessionController(Context context) {
        Validator.throwIllegalArgumentExceptionIfNull(context, "context");
        this.context = context;
        // A remembered id restores the session without calling login. With none, both fields stay
        // null and the controller starts logged out.
        userId = getRememberedUserId(context);
        if (userId != null) {
            preferences = AbstractPreferences.Factory.get(context, userId);
        }
    }

    public void login(String userId) {
        synchronized (this) {
            // Null or empty ids are rejected before anything is written, so a failed call leaves
            // the current session unchanged.
            Validator.throwIllegalArgumentExceptionIfNullOrEmpty(userId, "userId");
            setRememberedUserId(context, userId);
            this.userId = userId;
            preferences = AbstractPreferences.Factory.get(context, userId);
        }
    }

    public void logout() {
        synchronized (this) {
            // Putting null for the key removes it, so the next construction starts logged out.
            setRememberedUserId(context, null);
            preferences = null;
            userId = null;
        }
    }

    public String getUserId() {
        synchronized (this) {
            return userId;
        }
    }

    public AbstractPreferences getPreferences() {
        synchronized (this) {
            return preferences;
        }
    }

    public boolean isLoggedIn() {
        synchronized (this) {
            return userId != null && preferences != null;
        }
    }

    private void checkLoggedIn() {
        if (!isLoggedIn()) {
            Toast.makeText(context, "Nie jesteś prawidłowo zalogowany", Toast.LENGTH_SHORT);
        }
    }

    public static String getRememberedUserId(Context context) {
        // The static helpers lock on the class rather than an instance because they can be called
        // without a controller.
        synchronized (SessionController.class) {
            SharedPreferences commonPreferences = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_PRIVATE);
            return commonPreferences.getString(REMEMBERED_USER_ID_KEY, null);
        }
    }

    public static void setRememberedUserId(Context context, String userId) {
        synchronized (SessionController.class) {
            SharedPreferences commonPreferences = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = commonPreferences.edit();
            editor.putString(REMEMBERED_USER_ID_KEY, userId);
            // commit writes synchronously and returns only after the file is saved.
            editor.commit();
        }
    }

}
