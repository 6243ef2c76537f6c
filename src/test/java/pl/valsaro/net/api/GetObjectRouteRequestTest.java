/*
 * Checks that GetObjectRouteRequest writes its angle factor into the JSON it sends.
 */
package pl.valsaro.net.api;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GetObjectRouteRequestTest {

    @Test
    public void theRouteRequestSendsItsAngleFactor() throws Exception {
        // The request's JSON string is parsed back, so the check reads the field exactly as it
        // would be sent.
        JSONObject sent = new JSONObject(new GetObjectRouteRequest(101, 1000, 2000, 10f, 15f, 5).toJSON());
        assertEquals(15.0, sent.getDouble("AngleFactor"), 0);
    }
}
