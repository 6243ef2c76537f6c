/*
 * Robolectric tests of the About tab inside the main tab host. After signing in with one observed
 * vehicle, each test switches the tab host to the tab tagged "About" and starts that tab's content
 * activity by hand. One test checks the version label. The other runs the logout menu twice in
 * order: a cancel must leave the session and the activity as they were, and a confirm must end the
 * session, clear the observed vehicles, finish the tab and start the login screen, after which the
 * tab host closes without showing a toast.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends FinderTestSupport {

    /**
     * Under Robolectric, setting the current tab only records the choice, so openCurrentTab then
     * starts the content intent of the recorded tab.
     */
    private Activity openAboutTab(MainTabActivity tabs) {
        tabs.getTabHost().setCurrentTabByTag("About");
        return openCurrentTab(tabs);
    }

    @Test
    public void aboutTabShowsTheVersion() {
        signInObserving(101);
        Activity about = openAboutTab(launch(MainTabActivity.class, new Intent(app, MainTabActivity.class)));
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndClosesTheTabsAtOnce() {
        signInObserving(101);
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
        Activity about = openAboutTab(tabs);
        // Cancel is tried first, so the second menu click shows that the dialog opens again after
        // a cancel.
        shadowOf(about).clickMenuItem(R.id.menu_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.settings_logout_warning), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work the click posted before the session and activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FinderApplication.Tools.getSessionController().isLoggedIn());
        assertFalse(about.isFinishing());

        shadowOf(about).clickMenuItem(R.id.menu_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FinderApplication.Tools.getSessionController().isLoggedIn());
        // Logout must clear the observed ids in the cached object store as well as ending the
        // session.
        assertTrue(FinderApplication.Tools.getCachedObjectStore().getObservedObjectId().isEmpty());
        assertTrue(about.isFinishing());
        assertTrue(follow(about) instanceof LoginActivity);
        // Earlier toasts are cleared, so the count below only covers what finishing the tab host
        // from its child shows; 0 means it closed silently.
        ShadowToast.reset();
        // Passes the child's finish up to the tab host, which Robolectric does not do by itself.
        tabs.finishFromChild(about);
        assertTrue(tabs.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
