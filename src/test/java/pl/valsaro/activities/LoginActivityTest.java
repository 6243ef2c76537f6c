package pl.valsaro.activities;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends FinderTestSupport {

    @Test
    public void firstLoginFromTheLauncherReachesTheVehicleSelector() {
        Activity tabs = launch(MainTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = follow(tabs);
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.login_username)).setText(USER);
        ((TextView) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitUntil(login::isFinishing);
        Activity selector = follow(login);
        assertTrue(selector instanceof VehicleSelectorActivity);
        assertEquals("501", pl.valsaro.FinderApplication.Tools.getSessionController().getUserId());
    }
}
