/*
 * Produces the text HttpUtils sends as the POST body of a request.
 */
package pl.valsaro.net;

import org.json.JSONException;

public interface JSONSerializable {
	
	String toJSON() throws JSONException;

}
