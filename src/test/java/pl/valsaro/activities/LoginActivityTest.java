/*
 * Robolectric tests of signing in against the tracking service stub. Opened from the launcher with
 * no session, the tab activity hands over to LoginActivity, and a good login goes on to the
 * vehicle selector, or to the tabs when observed vehicles are stored. Other tests cover a
 * remembered session after the application is created again, blank fields, a wrong password, no
 * connection, accounts the server refuses for missing rights or objects, the buttons of the server
 * error screen, and the service number link on the login screen. logIn only fills the fields and
 * presses the button; results are polled because requests run on their own threads.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;
import stubs.TrackingServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends FinderTestSupport {

    @Test
    public void firstLoginFromTheLauncherReachesTheVehicleSelector() {
        // Without a session, the launcher's tab activity must start the login screen instead of
        // showing tabs.
        Activity tabs = launch(MainTabActivity.class, launcherIntent());
        Activity login = follow(tabs);
        assertTrue(login instanceof LoginActivity);
        logIn(login, USER, PASSWORD);
        waitUntil(login::isFinishing);
        Activity selector = follow(login);
        assertTrue(selector instanceof VehicleSelectorActivity);
        // The stub answers the demo account with user id 501, the same id signInObserving sets.
        assertEquals("501", FinderApplication.Tools.getSessionController().getUserId());
    }

    @Test
    public void loginAfterALogoutWithObservedVehiclesStoredOpensTheTabs() {
        signInObserving(101);
        Activity tabs = launch(MainTabActivity.class, launcherIntent());
        // The next login must open the tabs rather than the selector, because vehicles observed
        // before the logout are still stored.
        FinderApplication.Tools.doCompleteLogout(tabs);
        Activity login = follow(tabs);
        logIn(login, USER, PASSWORD);
        waitUntil(login::isFinishing);
        Activity next = follow(login);
        assertTrue(next instanceof MainTabActivity);
        assertFalse(next.isFinishing());
    }

    @Test
    public void rememberedSessionOpensTheTabsAfterARestart() {
        signInObserving(101);
        // A new process: the application builds its tools again over the stored preferences.
        ((FinderApplication) app).onCreate();
        Activity tabs = launch(MainTabActivity.class, launcherIntent());
        assertFalse(tabs.isFinishing());
        // No started activity means the tabs did not send the user back to the login screen.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("501", FinderApplication.Tools.getSessionController().getUserId());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        Activity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // A password made only of spaces counts as empty, just as an empty user name does; neither
        // attempt may send a request.
        logIn(login, USER, "  ");
        logIn(login, "", PASSWORD);
        // Two seconds of looper time leave room for any delayed dialog or toast to show before the
        // checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsToast() {
        Activity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Differs from PASSWORD only in its last character.
        logIn(login, USER, "demo124");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(FinderApplication.Tools.getSessionController().isLoggedIn());
    }

    @Test
    public void connectionFailureShowsTheConnectionErrorToast() {
        Activity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        TrackingServiceStub.setAnswering(false);
        try {
            logIn(login, USER, PASSWORD);
            waitUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            TrackingServiceStub.setAnswering(true);
        }
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountWithoutPermissionOrObjectsOpensTheServerErrorScreen() {
        // Each case holds a user name, a password and the explanation that the error screen must
        // show for that account.
        String[][] cases = {
                {"piotr", "gdansk3", app.getString(R.string.automatically_logged_out_access_rigts_error)},
                {"ewa", "poznan4", app.getString(R.string.automatically_logged_out_access_objects_error)}};
        for (String[] c : cases) {
            Activity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
            logIn(login, c[0], c[1]);
            // The error screen is started after a background request, so the test waits until an
            // activity has been started.
            waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            Activity error = follow(login);
            assertTrue(error instanceof ServerErrorActivity);
            assertEquals(c[2], text(error, R.id.server_error_explanation));
            // The screen must repeat the login that was typed.
            assertEquals("swój login: " + c[0], text(error, R.id.server_error_username));
            assertFalse(FinderApplication.Tools.getSessionController().isLoggedIn());
        }
    }

    @Test
    public void serverErrorScreenDialsAndMailsTheHelpdeskAndCloses() {
        Activity error = launch(ServerErrorActivity.class, ServerErrorActivity.intent(app, 2, "piotr"));
        error.findViewById(R.id.server_error_support_phone).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call returns only the
        // mail intent.
        Intent dial = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        error.findViewById(R.id.server_error_email).performClick();
        Intent mail = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent must carry a fixed mailto address as its data.
        assertEquals("mailto:helpdesk@mail.example", mail.getDataString());
        error.findViewById(R.id.server_error_relogin).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void serviceNumberDialsTheService() {
        Activity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        TextView info = (TextView) login.findViewById(R.id.login_service_info);
        // Exactly one link must be found across the whole text of the service info.
        URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Clicking the span opens its URL; the expected URL uses the tel scheme with the service
        // number as its scheme-specific part.
        links[0].onClick(info);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals("tel", view.getData().getScheme());
        assertEquals("22 123 4567", view.getData().getSchemeSpecificPart());
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Sets both fields, even to empty or blank text, and clicks the button; it does not wait for
     * any result.
     */
    private static void logIn(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }
}
