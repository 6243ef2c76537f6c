/*
 * Robolectric tests of the main tab host: it builds the Alarms, Observed, Settings and About tabs,
 * each with its title and content screen, and opens on Observed. A finish request from a tab's
 * child activity is refused once with a "press back to exit" toast, and only the second request
 * finishes the host.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends FinderTestSupport {

    @Test
    public void showsTheFourTabsWithObservedFirst() {
        signInObserving(101);
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        // The three arrays are parallel: index i gives one tab's tag, title string and content
        // activity, in the order the host adds them.
        String[] tags = {"Alarms", "Observed", "Settings", "About"};
        int[] titles = {R.string.main_tab_alarms_tab_title, R.string.main_tab_observed_tab_title,
                R.string.main_tab_settings_tab_title, R.string.main_tab_about_tab_title};
        Class<?>[] screens = {AlarmsActivity.class, ObservedVehiclesActivity.class,
                VehicleColumnsSelector.class, AboutActivity.class};
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tags[i]);
            // The title is looked up by tab_indicator_title inside the indicator, so each
            // indicator must be a custom view holding that TextView.
            TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_indicator_title);
            assertEquals(app.getString(titles[i]), title.getText().toString());
            // Only the target class of the content intent is compared; its extras and flags are
            // not checked.
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("Observed", shadowOf(tabs.getTabHost()).getCurrentTabSpec().getTag());
        assertTrue(openCurrentTab(tabs) instanceof ObservedVehiclesActivity);
    }

    @Test
    public void backFromATabExitsOnlyOnTheSecondPress() {
        signInObserving(101);
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        Activity observed = openCurrentTab(tabs);
        // The same child is passed twice: the first call must only show the toast and leave the
        // host running.
        tabs.finishFromChild(observed);
        assertFalse(tabs.isFinishing());
        assertEquals(app.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        tabs.finishFromChild(observed);
        assertTrue(tabs.isFinishing());
    }
}
