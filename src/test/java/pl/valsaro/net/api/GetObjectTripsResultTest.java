/*
 * Checks how GetObjectTripsResult reads trips from JSON. It takes addresses, takes instants from
 * /Date(ms+offset)/ strings, stores coordinates in microdegrees and stores the length in km. It
 * also checks the gaps that must not fail: a trip without length, no objects, or an object without
 * trips.
 */
package pl.valsaro.net.api;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.valsaro.model.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetObjectTripsResultTest {

    @Test
    public void tripsAreReadWithTheMillisecondsOfTheDatesAndTheirPointsInMicrodegrees() throws Exception {
        GetObjectTripsResult result = new GetObjectTripsResult();
        // One object holds two trips, and the second has no Tr field.
        result.fromJSON(new JSONObject("{\"Objects\":[{\"Trips\":["
                + "{\"SAd\":\"A\",\"EAd\":\"B\",\"SLat\":52.2319,\"SLong\":20.983,\"ELat\":-0.5,\"ELong\":21.106,"
                + "\"SDate\":\"/Date(1400000000000+0100)/\",\"EDate\":\"/Date(1400003000000+0200)/\",\"Tr\":21.8},"
                + "{\"SAd\":\"B\",\"EAd\":\"C\",\"SLat\":1,\"SLong\":2,\"ELat\":3,\"ELong\":4,"
                + "\"SDate\":\"/Date(1400005000000+0100)/\",\"EDate\":\"/Date(1400006000000+0100)/\"}]}]}"));

        assertEquals(2, result.getTrips().size());
        Trip first = result.getTrips().get(0);
        assertEquals("A", first.getStartAdress());
        assertEquals("B", first.getEndAdress());
        // The offset is not applied: the number is the instant.
        assertEquals(1400000000000L, first.getStartTime());
        assertEquals(1400003000000L, first.getEndTime());
        // 52.2319 degrees times 1e6 gives 52231900 microdegrees.
        assertEquals(52231900, first.getStart().getLatitude1e6());
        assertEquals(20983000, first.getStart().getLongitude1e6());
        // A negative latitude keeps its sign: -0.5 gives -500000.
        assertEquals(-500000, first.getEnd().getLatitude1e6());
        assertEquals(21.8f, first.getLengthKm(), 0.0001f);
        // A trip without Tr has no length rather than a failure.
        assertTrue(Float.isNaN(result.getTrips().get(1).getLengthKm()));

        // No Objects, or an object without Trips, is an empty day.
        GetObjectTripsResult empty = new GetObjectTripsResult();
        // Both empty inputs are read into the same result, so the check covers the list left after
        // each of them.
        empty.fromJSON(new JSONObject("{}"));
        empty.fromJSON(new JSONObject("{\"Objects\":[{\"Id\":101}]}"));
        assertTrue(empty.getTrips().isEmpty());
    }
}
