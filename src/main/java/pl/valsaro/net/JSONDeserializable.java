/*
 * Contract for objects that fill their own state from a parsed JSON object.
 */
package pl.valsaro.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONDeserializable {

	void fromJSON(JSONObject json) throws JSONException;
}
