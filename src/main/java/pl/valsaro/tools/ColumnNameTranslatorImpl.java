/*
 * Translates known column names into localized labels from string resources using a fixed static
 * table, and returns any other name unchanged. The table is filled once when the class loads and
 * is only read afterward.
 */
package pl.valsaro.tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.valsaro.proauto.R;
import pl.valsaro.utils.Validator;

public class ColumnNameTranslatorImpl implements ColumnNameTranslator {

    /**
     * Keys are matched exactly and case-sensitively. For example, "Speed" maps to column_SPEED,
     * while "speed" finds no entry and comes back unchanged.
     */
    private static final Map<String, Integer> MAPPING = new HashMap<String, Integer>();

    static {
        MAPPING.put("Name", R.string.column_NAME);
        MAPPING.put("City", R.string.column_CITY);
        MAPPING.put("Street", R.string.column_STREET);
        MAPPING.put("Country", R.string.column_COUNTRY);
        MAPPING.put("UserLocation", R.string.column_USER_LOCATION);


        MAPPING.put("EngineOn", R.string.column_ENGINE_ON);
        MAPPING.put("Speed", R.string.column_SPEED);

        // The InputNId names and the plain InputN names are separate keys with separate labels.
        MAPPING.put("Input1Id", R.string.column_INPUT_1_ID);
        MAPPING.put("Input2Id", R.string.column_INPUT_2_ID);
        MAPPING.put("Input3Id", R.string.column_INPUT_3_ID);
        MAPPING.put("Input4Id", R.string.column_INPUT_4_ID);
        MAPPING.put("Input5Id", R.string.column_INPUT_5_ID);

        MAPPING.put("Input", R.string.column_INPUT);
        MAPPING.put("Input1", R.string.column_INPUT_1);
        MAPPING.put("Input2", R.string.column_INPUT_2);
        MAPPING.put("Input3", R.string.column_INPUT_3);
        MAPPING.put("Input4", R.string.column_INPUT_4);
        MAPPING.put("Input5", R.string.column_INPUT_5);


        MAPPING.put("Fuel", R.string.column_FUEL);
        MAPPING.put("FuelInLiters", R.string.column_FUEL_IN_LITERS);

        MAPPING.put("Odometer", R.string.column_ODOMETER);
        MAPPING.put("Tachometer", R.string.column_TACHOMETER);

        MAPPING.put("Temperature1", R.string.column_TEMPERATURE_1);
        MAPPING.put("Temperature2", R.string.column_TEMPERATURE_2);

        MAPPING.put("RegistrationPlate", R.string.column_REGISTRATION_PLATE);
        MAPPING.put("DriverName", R.string.column_DRIVER_NAME);


    }

    private final Context context;

    public ColumnNameTranslatorImpl(Context context) {
        Validator.throwIllegalArgumentExceptionIfNull(context, "context");
        this.context = context;
    }

    @Override
    public String getHumanReadableName(String columnName) {
        // Because the default is the input itself, unknown names pass through as they are. HashMap
        // allows a null key in containsKey, so null returns null instead of failing.
        String out = columnName;
        if (MAPPING.containsKey(columnName)) {
            // The stored value is a resource id, resolved against the given context so that the
            // label follows the app's current locale.
            out = context.getString(MAPPING.get(columnName));
        }
        return out;
    }

}
