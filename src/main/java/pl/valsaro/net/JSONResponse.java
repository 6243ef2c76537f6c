/*
 * Envelope around each reply: a numeric result code, an optional error text, and a typed payload
 * that the caller creates and fromJSON fills in place.
 */
package pl.valsaro.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponse<T extends JSONDeserializable> implements JSONDeserializable {

    private int result;
    private String error;
    private T response;

    public JSONResponse(T response) {
        this.response = response;
    }

    public int getResult() {
        return result;
    }

    protected void setResult(int result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    /**
     * Matching is by case-sensitive substring, and a match replaces the code set before; e.g.
     * result -2 with an error containing "User hasn't got permission" becomes 2
     * (APP_PERMISSION_ERROR).
     */
    protected void setError(String error) {
        this.error = error;
        if (error != null && error.contains("Incorect user ID, password or checksum")) {
            setResult(NetworkErrors.INVALID_CREDENTIALS);
        } else if (error != null && error.contains("User hasn't got permission")) {
            setResult(NetworkErrors.APP_PERMISSION_ERROR);
        } else if (error != null && error.contains("User don't have access to objects")) {
            setResult(NetworkErrors.OBJECT_PERMISSION_ERROR);
        }
    }

    public T getResponse() {
        return response;
    }

    protected void setResponse(T response) {
        this.response = response;
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException {
        // "Result" is required, as getInt throws if it is missing; "Error" becomes null when
        // absent or JSON null.
        int result = json.getInt("Result");
        setResult(result);
        String error = json.isNull("Error") ? null : json.optString("Error");
        setError(error);
        // Without a "Response" object the payload is dropped; otherwise the payload given to the
        // constructor must be non-null, because it fills itself.
        JSONObject responseJSON = json.optJSONObject("Response");
        if (responseJSON == null) {
            response = null;
        } else {
            response.fromJSON(responseJSON);
        }
    }
}
