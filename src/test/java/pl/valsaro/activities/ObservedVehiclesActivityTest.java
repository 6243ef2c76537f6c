/*
 * Robolectric tests of the Observed vehicles list: row contents, opening details, search, sorting,
 * and adding vehicles through the selector. The helpers read titles through the adapter, and
 * assertTitles polls them because filtering finishes off the main thread. Several tests reopen or
 * recreate the screen to check that the search text or sort choice carries over.
 * letTheDownloadSpacingPass is called before each step that expects a new download.
 */
package pl.valsaro.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObservedVehiclesActivityTest extends FinderTestSupport {

    private static ListView list(ObservedVehiclesActivity observed) {
        return (ListView) observed.findViewById(R.id.vehicles_list_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row's title as the list draws it. */
    private static List<String> titles(ObservedVehiclesActivity observed) {
        // Each row is built with getView(i, null, list), so the titles come from the adapter's
        // current data, even for rows that have not been laid out.
        ListView list = list(observed);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.vehicle_row_name));
        }
        return titles;
    }

    /** The list filters on a worker thread: waits for the titles to settle on the expected ones. */
    private static void assertTitles(ObservedVehiclesActivity observed, String... expected) {
        // waitUntil signals a timeout with an AssertionError. The catch repeats the check as
        // assertEquals, so a failure prints the expected and actual title lists rather than a bare
        // timeout.
        try {
            waitUntil(() -> titles(observed).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), titles(observed));
        }
    }

    private static boolean spinning(ObservedVehiclesActivity observed) {
        return observed.findViewById(R.id.navigation_progressbar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheObservedVehiclesAndARowOpensItsDetails() {
        ObservedVehiclesActivity observed = observedTab(101, 102).get();
        // Child 4 of the flipper is the page expected once the list has loaded.
        assertEquals(4, ((ViewFlipper) observed.findViewById(R.id.vehicles_view_flipper)).getDisplayedChild());
        // getChildAt reads laid-out rows, so both rows must be on screen. Ford comes first because
        // rows are ordered by name.
        View ford = list(observed).getChildAt(0);
        View scania = list(observed).getChildAt(1);
        assertEquals("Ford Transit", text(ford, R.id.vehicle_row_name));
        assertEquals("ul. Marcina Kasprzaka, Warszawa", text(ford, R.id.vehicle_row_details));
        assertEquals("0.0 km/h", text(ford, R.id.vehicle_row_speed));
        assertTrue(text(ford, R.id.vehicle_row_time).startsWith("Aktualizacja: "));
        assertEquals("Scania R450", text(scania, R.id.vehicle_row_name));
        assertEquals("78.5 km/h", text(scania, R.id.vehicle_row_speed));
        // Ford shows an "Aktualizacja: " time line and Scania has none, so the time view is shown
        // per row.
        assertEquals(View.GONE, scania.findViewById(R.id.vehicle_row_time).getVisibility());

        list(observed).performItemClick(scania, 1, 1);
        ShadowActivity.IntentForResult details = shadowOf(observed).getNextStartedActivityForResult();
        assertEquals(VehicleDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(1, details.requestCode);
        // Scania is the second row yet carries id 101. This shows that the displayed order (by
        // name) differs from the order of ids passed to observedTab.
        assertEquals(101L, ((Vehicle) details.intent.getSerializableExtra(
                "pl.finder.activities.VehicleDetailsActivity.VEHICLE_PARAM")).getId());
    }

    @Test
    public void searchFiltersByNameOrPlateAndOutlivesTheUpdateEvery30Seconds() throws Exception {
        ObservedVehiclesActivity observed = observedTab(101, 102, 103).get();
        EditText search = (EditText) observed.findViewById(R.id.vehicles_searchBox);
        // "wi 5R" matches Ford's plate, WI 5R221, despite the different case and the space inside
        // the query. So the search covers plates, without regard to case.
        search.setText("wi 5R");
        assertTitles(observed, "Ford Transit");
        // "IA" matches inside "Scania" and "Octavia", so names are matched as substrings, without
        // regard to case.
        search.setText("IA");
        assertTitles(observed, "Scania R450", "Skoda Octavia");

        letTheDownloadSpacingPass();
        // 29 seconds pass with no reload and no spinner. The extra second on the next line brings
        // the total to 30 s, which triggers the reload. The filter and the text "IA" must survive
        // that reload.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(!spinning(observed));
        assertReloads(list(observed), () -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS));
        assertTitles(observed, "Scania R450", "Skoda Octavia");
        assertEquals("IA", search.getText().toString());

        letTheDownloadSpacingPass();
        // The refresh menu item reloads and also clears the search, so all three vehicles return.
        assertReloads(list(observed), () -> shadowOf(observed).clickMenuItem(R.id.vehicles_menu_referesh));
        assertEquals("", search.getText().toString());
        assertTitles(observed, "Ford Transit", "Scania R450", "Skoda Octavia");
    }

    @Test
    public void aRecreatedListKeepsItsSearch() {
        ActivityController<ObservedVehiclesActivity> tab = observedTab(101, 102, 103);
        ((EditText) tab.get().findViewById(R.id.vehicles_searchBox)).setText("IA");
        // After recreation the box still holds "IA", and the filter is applied again to the
        // reloaded data.
        tab.recreate();
        assertEquals("IA", ((EditText) tab.get().findViewById(R.id.vehicles_searchBox)).getText().toString());
        assertTitles(tab.get(), "Scania R450", "Skoda Octavia");
    }

    @Test
    public void sortsByDriverOrPlateAndRemembersTheChoice() throws Exception {
        ObservedVehiclesActivity observed = observedTab(101, 102, 103, 104, 105).get();
        assertTitles(observed, "Ford Transit", "Iveco Daily", "Scania R450", "Skoda Octavia", "Volvo FH16");
        // Sort option 1 switches the row title to the driver's name, ordered alphabetically.
        observed.findViewById(R.id.navigation_select_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTitles(observed, "Anna Nowak", "Jan Kowalski", "Katarzyna Wójcik", "Piotr Wiśniewski",
                "Tomasz Zieliński");

        ((EditText) observed.findViewById(R.id.vehicles_searchBox)).setText("kr");
        observed.findViewById(R.id.navigation_menu).performClick();
        assertEquals(View.VISIBLE, observed.findViewById(R.id.vehicle_menu).getVisibility());
        // Choosing a sort from the side menu also closes the menu.
        observed.findViewById(R.id.vehicle_list_sort_rejestracja).performClick();
        assertEquals(View.GONE, observed.findViewById(R.id.vehicle_menu).getVisibility());
        assertTitles(observed, "KR 4410A", "KR 9C021");

        letTheDownloadSpacingPass();
        // A new instance built from the same intent keeps the plate sort but not the search, so
        // all five rows show.
        ObservedVehiclesActivity again = Robolectric.buildActivity(ObservedVehiclesActivity.class,
                observed.getIntent()).setup().get();
        // The test waits for all five rows first, so the title check does not run against a list
        // that is still loading.
        waitUntil(() -> list(again).getAdapter().getCount() == 5);
        assertTitles(again, "KR 4410A", "KR 9C021", "WA 12345", "WI 5R221", "WX 7788C");
    }

    @Test
    public void plusOpensTheSelectorAndAChangedSetIsReloaded() throws Exception {
        ActivityController<ObservedVehiclesActivity> tab = observedTab(101);
        ObservedVehiclesActivity observed = tab.get();
        ((EditText) observed.findViewById(R.id.vehicles_searchBox)).setText("x");
        // Opening the selector clears the search box before the selector starts.
        observed.findViewById(R.id.navigation_add).performClick();
        assertEquals("", ((EditText) observed.findViewById(R.id.vehicles_searchBox)).getText().toString());
        ShadowActivity.IntentForResult open = shadowOf(observed).getNextStartedActivityForResult();
        assertEquals(200, open.requestCode);
        // The list is paused before the selector launches, matching the state of a screen covered
        // by another activity.
        tab.pause();
        VehicleSelectorActivity selector = launch(VehicleSelectorActivity.class, open.intent);
        ListView choices = (ListView) selector.findViewById(R.id.vehicle_selector_list_view);
        // The choices load asynchronously, so row 1 can be clicked only once more than one child
        // exists.
        waitUntil(() -> choices.getChildCount() > 1);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        selector.onBackPressed();

        // Only the selector's result code is passed back, with null data. The list must therefore
        // reload the set on resume rather than read it from the result.
        shadowOf(observed).receiveResult(open.intent, shadowOf(selector).getResultCode(), null);
        letTheDownloadSpacingPass();
        tab.resume();
        waitUntil(() -> list(observed).getAdapter().getCount() == 2);
        // The set has grown from 101 (Scania) to two vehicles, with the chosen Iveco added.
        assertTitles(observed, "Iveco Daily", "Scania R450");
    }
}
