/*
 * Checks how JSONResponse.fromJSON turns the service's Result, Error and Response fields into a
 * result code, an error text and a parsed response. Code 99 is mapped to a specific network error
 * by its error text, and any other code is kept as sent.
 */
package pl.valsaro.net;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.valsaro.net.api.LoginResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JSONResponseTest {

    @Test
    public void serviceErrorTextsDecideTheErrorCode() throws Exception {
        // With code 99, the exact error text chooses the constant.
        assertEquals(NetworkErrors.INVALID_CREDENTIALS, parse(99, "Incorect user ID, password or checksum").getResult());
        assertEquals(NetworkErrors.APP_PERMISSION_ERROR,
                parse(99, "User hasn't got permission to use this application").getResult());
        assertEquals(NetworkErrors.OBJECT_PERMISSION_ERROR, parse(99, "User don't have access to objects").getResult());
        // A code other than 99 is kept as is, along with its error text.
        JSONResponse<LoginResult> other = parse(4, "Unknown method: Foo");
        assertEquals(4, other.getResult());
        assertEquals("Unknown method: Foo", other.getError());
        // A JSON null Response leaves no parsed response, even though a LoginResult was supplied
        // to fill.
        assertNull(other.getResponse());
    }

    /**
     * Builds a minimal response object with the given code and error text, and with Response set
     * to JSON null.
     */
    private static JSONResponse<LoginResult> parse(int result, String error) throws Exception {
        JSONResponse<LoginResult> response = new JSONResponse<>(new LoginResult());
        response.fromJSON(new JSONObject().put("Result", result).put("Error", error).put("Response", JSONObject.NULL));
        return response;
    }
}
