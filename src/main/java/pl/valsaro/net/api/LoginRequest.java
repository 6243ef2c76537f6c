/*
 * Login request whose body is always the empty JSON object "{}". Responses are read into
 * LoginResult.
 */
package pl.valsaro.net.api;

import org.json.JSONException;

import pl.valsaro.net.JSONRequest;

public class LoginRequest implements JSONRequest<LoginResult> {
    @Override
    public String getMethodName() {
        return "Login";
    }

    @Override
    public String toJSON() throws JSONException {
        return "{}";
    }
}
