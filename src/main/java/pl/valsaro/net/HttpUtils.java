/*
 * Performs a blocking POST of one serialized request and turns the reply into a typed
 * JSONResponse. The method name, user id, a random GUID and a checksum over them go into the query
 * string built by buildUrl, and the request's toJSON output is the body. readResponse reads the
 * whole body, parses it as one JSON object and fills a new instance of the response class through
 * JSONResponse.fromJSON. Failures surface as a ResponseException whose code comes from
 * NetworkErrors, which the request tasks turn into onError calls.
 */
package pl.valsaro.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.valsaro.utils.GUID;

public class HttpUtils extends AbstractHttpUtils {

    private final static String TAG = HttpUtils.class.getSimpleName();

    /**
     * The finder.service.url system property overrides the base address; buildUrl appends
     * parameters directly, so the base must already end with the query separator, as the default
     * does.
     */
    private static final String BASE_URL = System.getProperty("finder.service.url", "https://ws2.tracking-service.example/Json.ashx?");
    private static final boolean USE_GZIP = false;
    
    private final String userId;
    private final String passwordHash;

    public HttpUtils(String userId, String passwordHash) {
        this.userId = userId;
        this.passwordHash = passwordHash;
        Log.v(TAG, "userId: "+userId);
    }

    @Override
    public <T extends JSONDeserializable> JSONResponse<T> executeRequest(JSONRequest<T> request, Class<T> responseClazz) throws ResponseException {
        JSONResponse<T> jsonResponse = null;
        AndroidHttpClient httpClient = null;
        // A new client is created for each call and closed in the finally block below once the
        // exchange has started.
        httpClient = AndroidHttpClient.newInstance("Android");
        String url = buildUrl(request.getMethodName());
        logUrl(url);
        HttpPost httppost = new HttpPost(url);
        String requestData;
        try {
            // Serialization failures and an unsupported encoding are reported as WRONG_REQUEST
            // (-3) before anything is sent.
            requestData = request.toJSON();
        } catch (JSONException e) {
            throw new ResponseException(NetworkErrors.WRONG_REQUEST, e);
        }
        logRequestIfNeeded(requestData);
        StringEntity entity = null;
        try {
            entity = new StringEntity(requestData, "text/plain", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ResponseException(NetworkErrors.WRONG_REQUEST, e);
        }
        httppost.setEntity(entity);
        try {
            HttpResponse response = httpClient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 and 202 are accepted; any other status becomes WRONG_RESPONSE (-2) with the
            // status and URL in the message, e.g. a 500 gives "Status code 500, url : ..."
            // followed by the URL.
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED) {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream instream = null;
                    try {
                        instream = resEntity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                        try {
                            jsonResponse = readResponse(responseClazz, reader);
                        } finally {
                            reader.close();
                        }
                    } finally {
                        if (instream != null) {
                            instream.close();
                        }
                        // consumeContent releases the entity after the stream is closed, whether
                        // parsing succeeded or threw.
                        resEntity.consumeContent();
                    }
                }
            } else {
                throw new ResponseException(NetworkErrors.WRONG_RESPONSE, "Status code " + statusCode + ", url : " + url);
            }
        } catch (IOException e) {
            // I/O failures and reflection failures while creating the response object become
            // CONNECTION_ERROR (-1); malformed JSON below becomes WRONG_RESPONSE (-2).
            throw new ResponseException(NetworkErrors.CONNECTION_ERROR, e);
        } catch (JSONException e) {
            throw new ResponseException(NetworkErrors.WRONG_RESPONSE,e);
        } catch (InvocationTargetException e) {
            throw new ResponseException(NetworkErrors.CONNECTION_ERROR, e);
        } catch (IllegalAccessException e) {
            throw new ResponseException(NetworkErrors.CONNECTION_ERROR, e);
        } catch (InstantiationException e) {
            throw new ResponseException(NetworkErrors.CONNECTION_ERROR, e);
        } catch (NoSuchMethodException e) {
            throw new ResponseException(NetworkErrors.CONNECTION_ERROR, e);
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
        // A 200 or 202 reply without an entity leaves jsonResponse null and is reported as
        // CONNECTION_ERROR.
        if (jsonResponse == null) {
            throw new ResponseException(NetworkErrors.CONNECTION_ERROR, "Unknown Http Exception");
        } else {
            return jsonResponse;
        }
    }

    /**
     * Wraps the stream in a GZIPInputStream when the response is gzip-encoded.
     */
    private InputStream prepareStreamToUseGzip(HttpResponse response, InputStream instream) throws IOException {
        Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(instream);
        }
        return instream;
    }


    /**
     * Line endings are normalised to a single newline, which does not affect JSON parsing. The
     * response class needs a no-argument constructor; setAccessible lets it be private, and
     * without one the NoSuchMethodException is mapped to CONNECTION_ERROR by the caller.
     */
    private <T extends JSONDeserializable> JSONResponse<T> readResponse(Class<T> responseClazz, BufferedReader reader) throws IOException, JSONException,
            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        JSONResponse<T> result;
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        String responseData = builder.toString();
        logResponseIfNeeded(responseData);
        JSONTokener tokener = new JSONTokener(responseData);
        // The body must be a single JSON object; a top-level array or other value throws
        // JSONException.
        JSONObject jsonObject = new JSONObject(tokener);
        Constructor<T> constructor = responseClazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T response = constructor.newInstance();
        result = new JSONResponse<T>(response);
        result.fromJSON(jsonObject);
        return result;
    }

    @Override
    public void cancel() {
    }

    private void logResponseIfNeeded(String data) {
        Log.v(TAG, "RESPONSE " + data);
        Log.v(TAG, "----------------------------");
    }

    private void logResponseIfNeeded(JSONObject jsonObject) {
        try {
            Log.v(TAG, "RESPONSE JSON " + jsonObject.toString(2));
            Log.v(TAG, "----------------------------");
        } catch (JSONException e) {
        }
    }

    private void logRequestIfNeeded(String data) {
        Log.v(TAG, "REQUEST " + data);
    }

    private void logUrl(String url) {
        Log.v(TAG, "POST: " + url);
    }

    /**
     * Produces the base followed by methodName=M&id=U&guid=G&checksum=C, with a GUID from
     * GUID.random() for each call and the checksum computed from that same GUID; e.g. method X,
     * user 7 and guid g give methodName=X&id=7&guid=g&checksum=MD5.get(g + "7" + hash).
     */
    private String buildUrl(String methodName) {
        StringBuffer builder = new StringBuffer();
        builder.append(BASE_URL);
        String guid = getGUID();
        builder.append("methodName=").append(methodName).append("&").append("id").append("=").append(userId).append("&")
                .append("guid=").append(guid).append("&").append("checksum=").append(getChecksum(guid, userId, passwordHash));
        return builder.toString();
    }

    private String getGUID() {
        return GUID.random();
    }

}
