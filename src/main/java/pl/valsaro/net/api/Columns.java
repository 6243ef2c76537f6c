/*
 * Holds the vehicle column names as string constants and a registry of CategoryItem descriptors
 * built once when the class loads. The static block fills DEFAULT through small helpers that
 * differ only in the boolean flags they pass. Each public getter walks that map in insertion order
 * and returns a fresh read-only list. isHidden answers lookups against the same map.
 */
package pl.valsaro.net.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.valsaro.model.CategoryItem;

/**
 * Constant holder with a private constructor, so it is never instantiated.
 */
public final class Columns {
    private Columns() {
    }

    /**
     * Groups the vehicle column names with the registry of default column descriptors built from
     * them.
     */
    public static final class Vehicle {

        public static final String MAIN_DESCRIPTION = "Description";

        public static final String PILL_CODE = "PillCode";
        public static final String DRIVER_ID = "DriverId";
        public static final String CLIENT_CODE = "ClientCode";

        /**
         * These names serve as the DEFAULT keys and are compared by equals in getSettingsColumns,
         * so changing a value changes every lookup made with it.
         */
        public static final String OBJECT_ID = "ObjectId";
        public static final String NAME = "Name";
        /**
         * INPUT_TYPE and INPUT hold the same string "Input", so any equals comparison treats them
         * as one column.
         */
        public static final String INPUT_TYPE = "Input";
        public static final String SYMBOL = "Symbol";
        public static final String REGISTRATION_PLATE  = "RegistrationPlate";
        public static final String DRIVER_NAME = "DriverName";
        public static final String DRIVER_PHONE = "DriverPhone";


        public static final String TEMPERATURE_1 = "Temperature1";
        public static final String TEMPERATURE_2 = "Temperature2";

        public static final String INPUT_1 = "Input1";
        public static final String INPUT_1_ID = "Input1Id";
        public static final String INPUT_1_DESCRIPTION = "Input1Description";

        public static final String INPUT_2 = "Input2";
        public static final String INPUT_2_ID = "Input2Id";
        public static final String INPUT_2_DESCRIPTION = "Input2Description";

        public static final String INPUT_3 = "Input3";
        public static final String INPUT_3_ID = "Input3Id";
        public static final String INPUT_3_DESCRIPTION = "Input3Description";

        public static final String INPUT_4 = "Input4";
        public static final String INPUT_4_ID = "Input4Id";
        public static final String INPUT_4_DESCRIPTION = "Input4Description";

        public static final String INPUT_5 = "Input5";
        public static final String INPUT_5_ID = "Input5Id";
        public static final String INPUT_5_DESCRIPTION = "Input5Description";
        public static final String INPUT = "Input";

        public static final String DEVICE_TIME = "DeviceTime";
        public static final String GPS_TIME = "GPSTime";
        public static final String CITY = "City";
        public static final String COUNTRY = "Country";
        public static final String STREET = "Street";
        public static final String USER_LOCATION = "UserLocation";
        public static final String SPEED = "Speed";
        public static final String STATUS = "StatusDescription";
        public static final String FUEL = "Fuel";
        public static final String FUEL_IN_LITERS = "FuelInLiters";
        public static final String ODOMETER = "Odometer";
        public static final String DIRECTION = "Direction";
        public static final String TACHOMETER = "Tachometer";
        public static final String ENGINE_ON = "EngineOn";
        public static final String LATITUDE = "Latitude";
        public static final String LONGITUDE = "Longitude";
        public static final String SAVE_TIME = "SaveTime";

        /**
         * LinkedHashMap keeps registration order, so every getter lists columns in the order of
         * the static block, with NAME first and DRIVER_PHONE last. A second put with an existing
         * key replaces the item but keeps its original position.
         */
        private static final Map<String, CategoryItem> DEFAULT = new LinkedHashMap<>();
        static {
            addSimpleDefault(NAME);
            addSimpleDefault(CITY);
            addSimpleDefault(STREET);
            addSimpleDefault(COUNTRY);
            addSimpleDefault(USER_LOCATION);

            addSimpleDefault(ENGINE_ON);
            addSimpleDefault(SPEED);
            addSimpleDefault(STATUS);
            // FUEL is built by hand because one entry covers two source columns, FUEL and
            // FUEL_IN_LITERS, under the single name FUEL. Its flags are the same ones
            // addSimpleDefault passes.
            DEFAULT.put(FUEL, new CategoryItem(FUEL, new String[]{
                    FUEL, FUEL_IN_LITERS},
                    true, false, false));
            addSimpleDefault(ODOMETER);

            // Entries registered with addHiddenDefault come after all the simple ones when the map
            // is iterated.
            addHiddenDefault(TEMPERATURE_1);
            addHiddenDefault(REGISTRATION_PLATE);
            addHiddenDefault(DRIVER_NAME);
            addHiddenDefault(TEMPERATURE_2);
            addHiddenDefault(LONGITUDE);
            addHiddenDefault(LATITUDE);
            addHiddenDefault(DEVICE_TIME);
            addHiddenDefault(GPS_TIME);
            addHiddenDefault(OBJECT_ID);
            addHiddenDefault(DRIVER_PHONE);
        }

        /**
         * Registers a single-column item whose third argument comes from the caller, and whose
         * last two flags are false and true instead of the false and false that addSimpleDefault
         * uses.
         */
        private static void addSimpleOptional(String name, boolean hidden) {
            DEFAULT.put(name, new CategoryItem(name, new String[]{name}, hidden, false, true));
        }

        /**
         * Registers a single-column item under its own name, passing the flags true, false, false.
         */
        private static void addSimpleDefault(String name) {
            DEFAULT.put(name, new CategoryItem(name, new String[]{name}, true, false, false));
        }

        /**
         * Same as addSimpleDefault except that the fourth argument is true.
         */
        private static void addHiddenDefault(String name) {
            DEFAULT.put(name, new CategoryItem(name, new String[]{name}, true, true, false));
        }

        /**
         * Keeps every entry whose isOptional is false, in map order. Each call builds a new list,
         * and the read-only wrapper stops callers from changing it, but the CategoryItem objects
         * are the same ones stored in DEFAULT.
         */
        public static List<CategoryItem> getDefaultColumns() {
            List<CategoryItem> ret = new LinkedList<>();
            for (Map.Entry<String, CategoryItem> entry : DEFAULT.entrySet()) {
                if (!entry.getValue().isOptional()) ret.add(entry.getValue());
            }
            return Collections.unmodifiableList(ret);
        }

        /**
         * The complement of getDefaultColumns, so every registered entry appears in exactly one of
         * the two lists.
         */
        public static List<CategoryItem> getOptionalColumns() {
            List<CategoryItem> ret = new LinkedList<>();
            for (Map.Entry<String, CategoryItem> entry : DEFAULT.entrySet()) {
                if (entry.getValue().isOptional()) ret.add(entry.getValue());
            }
            return Collections.unmodifiableList(ret);
        }

        /**
         * Matches on the item's name rather than the map key. Because FUEL is registered before
         * ODOMETER, the result lists FUEL first.
         */
        public static List<CategoryItem> getSettingsColumns() {
            List<CategoryItem> ret = new LinkedList<>();
            for (Map.Entry<String, CategoryItem> entry : DEFAULT.entrySet()) {
                if (entry.getValue().getName().equals(ODOMETER) ||
                        entry.getValue().getName().equals(FUEL)) {
                    ret.add(entry.getValue());
                }
            }
            return Collections.unmodifiableList(ret);
        }

        /**
         * The containsKey check makes an unregistered name such as "Input1" return false instead
         * of failing on a null from get.
         */
        public static boolean isHidden(String column) {
            return DEFAULT.containsKey(column) &&
                    DEFAULT.get(column).isHidden();
        }

        private Vehicle() {
        }
    }
}
