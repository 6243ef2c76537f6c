package pl.valsaro.utils.tree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.model.MonitoredObject;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlatListBuilderTest {

    private static MonitoredObject object(int id, int parent, String name, String type, String icon) {
        MonitoredObject o = new MonitoredObject();
        o.setId(id);
        o.setParentId(parent);
        o.setName(name);
        o.setType(type);
        o.setIconUrl(icon);
        return o;
    }

    @Test
    public void groupsBecomeSortedSectionsOfTheirSortedVehicles() {
        List<MonitoredObject> objects = new ArrayList<>();
        objects.add(object(7, 1000000002, "Zeta", "vehicle", ""));
        objects.add(object(8, 1000000001, "Mike", "vehicle", "/mike.png"));
        objects.add(object(1000000001, 0, "Północ", "group", "/north.png"));
        objects.add(object(1000000002, 0, "Centrum", "group", "/centre.png"));
        objects.add(object(9, 1000000002, "Alfa", "vehicle", ""));
        objects.add(object(10, 1000000009, "Orphan", "vehicle", ""));
        objects.add(object(1000000003, 0, "Pusta", "group", ""));

        Map<Category, List<LocalVehicle>> sections =
                new FlatListBuilder().build(new MonitoredObjectTreeBuilder().build(objects));

        List<String> seen = new ArrayList<>();
        for (Map.Entry<Category, List<LocalVehicle>> section : sections.entrySet()) {
            seen.add(section.getKey().getName() + " " + section.getKey().getIconUrl());
            for (LocalVehicle v : section.getValue()) {
                seen.add(v.getId() + " " + v.getName() + " " + v.getSubName() + " " + v.getIconUrl()
                        + " " + v.isSelected());
            }
        }
        assertEquals(List.of(
                "Centrum /centre.png", "9 Alfa /Centrum /centre.png false", "7 Zeta /Centrum /centre.png false",
                "Północ /north.png", "8 Mike /Północ /mike.png false"), seen);
    }
}
