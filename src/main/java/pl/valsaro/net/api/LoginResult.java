package pl.valsaro.net.api;

import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONDeserializable;
import pl.valsaro.net.JSONRequest;

public final class LoginResult implements JSONDeserializable {
    private int id;

    public LoginResult() {
        super();
    }

    /**
     * The user id, which becomes the session's user id. 0 until fromJSON has run.
     */
    public int getId() {
        return id;
    }

    /**
     * A missing or non-numeric "ID" throws JSONException, so a bad response never logs in as user 0.
     */
    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        id = object.getInt(JSONRequest.KeysResp.ID);
    }
}
