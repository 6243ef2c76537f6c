/*
 * Checks that TestActivity resolves by its class name through the package manager, and that once
 * set up it shows the server error panel with its relogin button.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void opensByItsDeclaredNameWithTheServerErrorPanel() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), TestActivity.class.getName());
        // A null here means nothing resolves the explicit class-name intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();

        assertTrue(screen.findViewById(R.id.server_error).isShown());
        // The button's Polish label is compared as plain text.
        assertEquals("Zaloguj ponownie", ((TextView) screen.findViewById(R.id.server_error_relogin)).getText().toString());
    }
}
