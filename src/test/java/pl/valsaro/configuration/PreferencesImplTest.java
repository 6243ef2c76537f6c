/*
 * Saves preferences under key "501" and reads them back through a new factory call each time,
 * checking the vehicle map by category and the column choices. Both setters accept null, after
 * which the matching getter returns null.
 */
package pl.valsaro.configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.valsaro.model.Category;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.model.LocalVehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesImplTest {

    private static AbstractPreferences preferences() {
        // Each call asks the factory again with the same key, so each read sees what earlier
        // writes stored under it.
        return AbstractPreferences.Factory.get(RuntimeEnvironment.getApplication(), "501");
    }

    /** Categories come back in Category's order: by name, case-sensitive (upper case first). */
    @Test
    public void objectMapRoundTripKeepsTheVehiclesInCategoryOrder() {
        Map<Category, List<LocalVehicle>> map = new LinkedHashMap<>();
        // Entries go in out of name order, so the order read back comes from storage, not from
        // this map.
        map.put(new Category("ciężarowe", null), new ArrayList<LocalVehicle>());
        map.put(new Category("Oddział Warszawa", "http://127.0.0.1/icons/group.png"),
                Arrays.asList(vehicle(5000000000L, "Scania R450", "/Mazowsze", null, true),
                        vehicle(102, "Volvo FH16", "", "http://127.0.0.1/icons/truck.png", false)));
        map.put(new Category("Oddział Kraków", null), Collections.singletonList(vehicle(104, "MAN TGX", "", null, false)));
        preferences().setObjectsMap(map);

        Map<Category, List<LocalVehicle>> back = preferences().getObjectMap();
        List<String> names = new ArrayList<>();
        for (Category c : back.keySet()) {
            names.add(c.getName());
        }
        // Case-sensitive comparison puts 'O' (79) before 'c' (99), so both Oddział groups precede
        // ciężarowe, and Kraków precedes Warszawa on 'K' before 'W'.
        assertEquals(Arrays.asList("Oddział Kraków", "Oddział Warszawa", "ciężarowe"), names);
        List<Category> categories = new ArrayList<>(back.keySet());
        assertEquals("http://127.0.0.1/icons/group.png", categories.get(1).getIconUrl());
        // A null icon URL stays null, and a category with no vehicles keeps an empty list.
        assertNull(categories.get(0).getIconUrl());
        assertTrue(back.get(categories.get(2)).isEmpty());
        List<LocalVehicle> warszawa = back.get(categories.get(1));
        assertEquals(2, warszawa.size());
        LocalVehicle scania = warszawa.get(0);
        // The id is above Integer.MAX_VALUE, so it survives only if kept as a long.
        assertEquals(5000000000L, scania.getId());
        assertEquals("Scania R450", scania.getName());
        assertEquals("/Mazowsze", scania.getSubName());
        assertEquals("vehicle", scania.getType());
        assertNull(scania.getIconUrl());
        assertTrue(scania.isSelected());
        // Vehicles keep their order in a category, each with its own icon and tick.
        assertEquals("http://127.0.0.1/icons/truck.png", warszawa.get(1).getIconUrl());
        assertFalse(warszawa.get(1).isSelected());

        preferences().setObjectsMap(null);
        // Setting null makes the getter return null.
        assertNull(preferences().getObjectMap());
    }

    /** As the Settings tab saves them: every column in list order with its selection. */
    @Test
    public void selectedColumnsRoundTripKeepsOrderAndSelection() {
        // The three booleans are selected, hidden and optional, as the asserts below read them
        // back.
        preferences().setSelectedColumns(Arrays.asList(
                new CategoryItem("Odometer", new String[]{"Odometer"}, false, true, false),
                new CategoryItem("Fuel", new String[]{"Fuel", "FuelInLiters"}, true, false, true)));

        List<CategoryItem> back = preferences().getSelectedColumns();
        assertEquals(2, back.size());
        assertEquals("Odometer", back.get(0).getName());
        assertFalse(back.get(0).isSelected());
        assertTrue(back.get(0).isHidden());
        assertFalse(back.get(0).isOptional());
        assertEquals("Fuel", back.get(1).getName());
        assertTrue(back.get(1).isSelected());
        assertTrue(back.get(1).isOptional());
        assertFalse(back.get(1).isHidden());
        // An item's column names come back in their order.
        assertArrayEquals(new String[]{"Fuel", "FuelInLiters"}, back.get(1).getColumns());

        preferences().setSelectedColumns(null);
        // A null list also reads back as null.
        assertNull(preferences().getSelectedColumns());
    }

    private static LocalVehicle vehicle(long id, String name, String subName, String iconUrl, boolean selected) {
        LocalVehicle v = new LocalVehicle();
        v.setId(id);
        v.setName(name);
        v.setSubName(subName);
        v.setType("vehicle");
        v.setIconUrl(iconUrl);
        v.setSelected(selected);
        return v;
    }
}
