/*
 * Robolectric tests of the settings tab's column list. They compare the rows on screen with the
 * columns saved in the session preferences, both written as a name followed by "[x]" or "[ ]". The
 * screen shows Polish labels while the saved items carry names such as Fuel and Odometer, so each
 * pair of assertions looks at one list from both sides. The tests cover ticking, select all,
 * logout, reloading the saved selection and reordering by dragging. The @After method re-selects
 * the shared default items so that each test starts with every column ticked.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.net.api.Columns;
import pl.valsaro.proauto.R;
import pl.valsaro.view.ColumnSelectorListRow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleColumnsSelectorTest extends FinderTestSupport {

    /** The screen ticks the shared default columns in place: put them back as a new process has them. */
    @After
    public void restoreTheDefaultColumns() {
        // Every default item is selected again, which is why a fresh settings tab opens with both
        // rows ticked.
        for (CategoryItem column : Columns.Vehicle.getSettingsColumns()) {
            column.setSelected(true);
        }
    }

    private Activity openSettingsTab() {
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        // The tab is chosen by its tag before the current tab's activity is taken.
        tabs.getTabHost().setCurrentTabByTag("Settings");
        return openCurrentTab(tabs);
    }

    private static ListView list(Activity settings) {
        return (ListView) settings.findViewById(R.id.column_selection_list_view);
    }

    /** The rows on screen, each as its name and tick. */
    private static List<String> rows(Activity settings) {
        waitUntil(() -> true);
        List<String> rows = new ArrayList<>();
        // Only the list's laid-out children are read, so these are the rows currently on screen,
        // in screen order.
        for (int i = 0; i < list(settings).getChildCount(); i++) {
            ColumnSelectorListRow row = (ColumnSelectorListRow) list(settings).getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.column_selector_row_name)).getText()
                    + (row.isChecked() ? " [x]" : " [ ]"));
        }
        return rows;
    }

    /** The saved columns, each as its name and tick. */
    private static List<String> saved() {
        List<String> saved = new ArrayList<>();
        for (CategoryItem column : FinderApplication.Tools.getSessionController().getPreferences().getSelectedColumns()) {
            saved.add(column.getName() + (column.isSelected() ? " [x]" : " [ ]"));
        }
        return saved;
    }

    private static void tap(Activity settings, int position) {
        // The clicked child is passed together with its position, and the position is also used as
        // the id.
        list(settings).performItemClick(list(settings).getChildAt(position), position, position);
    }

    @Test
    public void tickingSavesAColumnSelectAllTicksAllAndLogoutAsks() {
        signInObserving(101);
        Activity settings = openSettingsTab();
        assertEquals(List.of("Paliwo (%) [x]", "Licznik kilometrów [x]"), rows(settings));
        tap(settings, 0);
        assertEquals(List.of("Paliwo (%) [ ]", "Licznik kilometrów [x]"), rows(settings));
        // The saved order matches the screen order, and the unticked state was saved straight
        // away.
        assertEquals(List.of("Fuel [ ]", "Odometer [x]"), saved());

        // Select all is an options-menu item, and it ticks every column again.
        shadowOf(settings).clickMenuItem(R.id.columns_menu_select_all);
        assertEquals(List.of("Paliwo (%) [x]", "Licznik kilometrów [x]"), rows(settings));

        settings.findViewById(R.id.logout_button).performClick();
        // Logout first asks for confirmation; the positive button ends the session and opens the
        // login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertFalse(FinderApplication.Tools.getSessionController().isLoggedIn());
        assertTrue(follow(settings) instanceof LoginActivity);
    }

    @Test
    public void theSavedColumnsShowAgainAfterARestart() {
        signInObserving(101);
        tap(openSettingsTab(), 0);
        // The shared items are reset to all ticked before the tab opens again, so an unticked Fuel
        // row can only come from the saved preferences.
        restoreTheDefaultColumns();
        assertEquals(List.of("Paliwo (%) [ ]", "Licznik kilometrów [x]"), rows(openSettingsTab()));
    }

    @Test
    public void draggingARowMovesTheColumn() {
        signInObserving(101);
        Activity settings = openSettingsTab();
        ListView list = list(settings);
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float from = first.getTop() + first.getHeight() / 2f;
        float to = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        // The down event is followed by idling past the long-press timeout plus 200 ms; the list
        // treats this as a hold, which starts the drag, then the move and up events drop the row
        // on the middle of the second row.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, to, 0));
        assertEquals(List.of("Licznik kilometrów [x]", "Paliwo (%) [x]"), rows(settings));
        // After the move, position 1 is Fuel; the saved order (Odometer first) shows that the new
        // order was stored along with the new tick.
        tap(settings, 1);
        assertEquals(List.of("Odometer [x]", "Fuel [ ]"), saved());
    }
}
