/*
 * Drives the vehicle picker that sets which vehicles are observed. open launches it either for
 * first start or from the tabs and waits for the list to fill; rows reads the laid-out children;
 * observed reads the resulting ids from the cached object store. Each test ticks or filters rows,
 * leaves by next, back or logout, and checks the stored ids, the result code or the next screen.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;
import pl.valsaro.view.ObservedListRow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleSelectorActivityTest extends FinderTestSupport {

    private VehicleSelectorActivity open(boolean startup) {
        VehicleSelectorActivity selector = launch(VehicleSelectorActivity.class,
                VehicleSelectorActivity.create(app, startup));
        ListView list = list(selector);
        // The list fills in the background, so nothing is read until it has items.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return selector;
    }

    private static ListView list(Activity selector) {
        return (ListView) selector.findViewById(R.id.vehicle_selector_list_view);
    }

    /** The rows on screen: a header's name, or a vehicle's name, sub-name and tick. */
    private static List<String> rows(Activity selector) {
        // A wait whose condition already holds, so pending list work runs before the children are
        // read.
        waitUntil(() -> true);
        ListView list = list(selector);
        List<String> rows = new ArrayList<>();
        // Only children laid out now are read; rows off screen never show up here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Vehicle rows are ObservedListRow; any other child is read as a category header.
            if (row instanceof ObservedListRow) {
                rows.add(((TextView) row.findViewById(R.id.observed_row_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.observed_row_details)).getText()
                        + (((ObservedListRow) row).isChecked() ? " [x]" : " [ ]"));
            } else {
                rows.add(((TextView) row.findViewById(R.id.category_header_row_header)).getText().toString());
            }
        }
        return rows;
    }

    private static HashSet<Long> observed() {
        // Held in a set so comparisons ignore order.
        return new HashSet<>(FinderApplication.Tools.getCachedObjectStore().getObservedObjectId());
    }

    private static HashSet<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void firstChoiceListsTheGroupsAndNextOpensTheTabs() {
        signInObserving();
        VehicleSelectorActivity selector = open(true);
        // Each group header comes before its vehicles, and Kraków before Warszawa.
        assertEquals(Arrays.asList("Oddział Kraków", "Iveco Daily /Oddział Kraków [ ]",
                "Volvo FH16 /Oddział Kraków [ ]", "Oddział Warszawa"), rows(selector).subList(0, 4));
        // Child 1 is Iveco Daily, the first vehicle under the Kraków header.
        list(selector).performItemClick(list(selector).getChildAt(1), 1, 1);
        assertTrue(rows(selector).contains("Iveco Daily /Oddział Kraków [x]"));
        selector.findViewById(R.id.selector_next).performClick();
        assertTrue(selector.isFinishing());
        assertTrue(follow(selector) instanceof MainTabActivity);
        // Iveco Daily is vehicle 105; the choice lands in both the store and the preferences.
        assertEquals(ids(105L), observed());
        assertEquals(Arrays.asList(105L), FinderApplication.Tools.getSessionController()
                .getPreferences().getObservedObjectIds());
    }

    @Test
    public void searchBoxFiltersByNameAndSelectAllTicksOnlyTheFilteredRows() {
        signInObserving();
        VehicleSelectorActivity selector = open(false);
        ((EditText) selector.findViewById(R.id.searchBox)).setText("vOLVO");
        assertEquals(Arrays.asList("Oddział Kraków", "Volvo FH16 /Oddział Kraków [ ]"), rows(selector));
        shadowOf(selector).clickMenuItem(R.id.vehicle_selector_menu_select_all);
        assertEquals(Arrays.asList("Oddział Kraków", "Volvo FH16 /Oddział Kraków [x]"), rows(selector));
        ((EditText) selector.findViewById(R.id.searchBox)).setText("");
        // Clearing the filter brings Iveco back, still unticked.
        assertTrue(rows(selector).contains("Iveco Daily /Oddział Kraków [ ]"));
        selector.onBackPressed();
        // Back also saves the ticks: only Volvo FH16, vehicle 104.
        assertEquals(ids(104L), observed());
    }

    @Test
    public void backReportsWhetherSelectNoneOrAllChangedTheSetOfEveryVehicleEvenOffScreen() {
        signInObserving(101, 102, 103, 104, 105);
        VehicleSelectorActivity selector = open(false);
        selector.onBackPressed();
        // Back with nothing changed reports the not-changed code.
        assertEquals(VehicleSelectorActivity.SELECTED_VEHICLES_SET_NOT_CHANGED, shadowOf(selector).getResultCode());

        selector = open(false);
        // Only four children are laid out for five vehicles and their headers, so select none and
        // all must reach rows off screen.
        assertEquals(4, list(selector).getChildCount());
        shadowOf(selector).clickMenuItem(R.id.vehicle_selector_menu_select_none);
        // Lets the menu action settle before leaving.
        rows(selector);
        selector.onBackPressed();
        assertEquals(VehicleSelectorActivity.SELECTED_VEHICLES_SET_CHANGED, shadowOf(selector).getResultCode());
        // Every vehicle is dropped, even those never laid out.
        assertEquals(ids(), observed());

        selector = open(false);
        shadowOf(selector).clickMenuItem(R.id.vehicle_selector_menu_select_all);
        rows(selector);
        selector.onBackPressed();
        assertEquals(ids(101L, 102L, 103L, 104L, 105L), observed());
    }

    @Test
    public void refreshKeepsTheTicksAndClearsTheSearch() {
        signInObserving();
        VehicleSelectorActivity selector = open(false);
        EditText search = (EditText) selector.findViewById(R.id.searchBox);
        search.setText("iveco");
        list(selector).performItemClick(list(selector).getChildAt(1), 1, 1);
        shadowOf(selector).clickMenuItem(R.id.vehicle_selector_menu_refresh);
        // Refresh empties the search box at once; the reload comes later in the background.
        assertEquals("", search.getText().toString());
        waitUntil(() -> rows(selector).size() == 4);
        // The tick set on Iveco under the filter outlasts the reload.
        assertEquals(Arrays.asList("Oddział Kraków", "Iveco Daily /Oddział Kraków [x]",
                "Volvo FH16 /Oddział Kraków [ ]", "Oddział Warszawa"), rows(selector));
    }

    @Test
    public void logoutFromTheSelectorOpenedByPlusAsksAndLeavesNoTabsBehind() {
        signInObserving(101);
        VehicleSelectorActivity selector = open(false);
        shadowOf(selector).clickMenuItem(R.id.menu_logout);
        // Logout asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertFalse(FinderApplication.Tools.getSessionController().isLoggedIn());
        assertTrue(selector.isFinishing());
        Intent login = shadowOf(selector).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The tabs that opened this selector lie under it: the login must clear them away.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
