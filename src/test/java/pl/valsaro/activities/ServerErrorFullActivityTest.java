/*
 * Robolectric tests of the full-screen server error. The first test replaces the saved password
 * hash, opens the alarms tab and waits for the tab to finish and start the error screen. It then
 * checks that screen's explanation and username texts, and that its relogin button finishes the
 * screen, ends the session and starts the login screen. The second test launches the error screen
 * directly and checks the intents started by its helpdesk phone and email rows.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.SessionController;
import pl.valsaro.utils.MD5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorFullActivityTest extends FinderTestSupport {

    @Test
    public void anAlarmsErrorThatRequiresLogoutOpensTheErrorScreenWhoseReloginLeadsToLogin() {
        signInObserving(101);
        SessionController session = FinderApplication.Tools.getSessionController();
        // The stored hash now belongs to a different password, so the session no longer matches
        // it; that mismatch is what drives the alarms tab to the error screen.
        session.getPreferences().setPasswordHash(MD5.get("changed elsewhere"));
        MainTabActivity tabs = launch(MainTabActivity.class, MainTabActivity.create(app, 0));
        Activity alarms = openCurrentTab(tabs);
        // The error screen is read as the tab's next started activity only after the tab is
        // finishing, so the test waits for that first.
        waitUntil(alarms::isFinishing);
        Activity error = follow(alarms);
        assertTrue(error instanceof ServerErrorFullActivity);
        assertEquals(error.getString(R.string.cannot_login_invalid_login_or_password),
                text(error, R.id.server_error_explanation));
        assertEquals("swój login: demo", text(error, R.id.server_error_username));

        // One click must do three things, each asserted below: finish the error screen, end the
        // session and start the login screen.
        error.findViewById(R.id.server_error_relogin).performClick();
        assertTrue(error.isFinishing());
        assertFalse(session.isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHelpdeskLinesDialAndWriteToTheHelpdesk() {
        FinderApplication.Tools.getSessionController().login("501");
        Activity error = launch(ServerErrorFullActivity.class,
                new Intent(app, ServerErrorFullActivity.class).putExtra("error-code", -2));
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The email row's intent must resolve to this registered compose activity, so the activity
        // gets an intent filter for SENDTO with the default category and the mailto scheme.
        packages.addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, mailto);

        error.findViewById(R.id.server_error_support_phone).performClick();
        Intent dial = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48000000002", dial.getDataString());

        error.findViewById(R.id.server_error_email).performClick();
        Intent email = shadowOf(error).getNextStartedActivity();
        assertEquals(mail, email.resolveActivity(app.getPackageManager()));
        assertEquals("mailto:helpdesk@mail.example", email.getDataString());
        // The address is checked twice, in the mailto data and in EXTRA_EMAIL.
        assertArrayEquals(new String[] {"helpdesk@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
