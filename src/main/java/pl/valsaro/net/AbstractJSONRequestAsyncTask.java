/*
 * Runs one JSON request on an AsyncTask background thread through an AbstractHttpUtils and hands
 * the outcome to a subclass on the UI thread via onResponse or onError. doInBackground turns any
 * ResponseException into a JSONResponse carrying its code and message, so failures and successes
 * reach onPostExecute the same way, where the result code decides the branch. Subclasses may
 * post-process successful responses off the UI thread by overriding prepareResponseInBackGround,
 * which by default returns its input unchanged.
 */
package pl.valsaro.net;

import android.os.AsyncTask;
import android.util.Log;

import pl.valsaro.FinderApplication;

public abstract class AbstractJSONRequestAsyncTask<T extends JSONDeserializable> extends AsyncTask<Void, Void, JSONResponse<T>> {

    private final static String TAG = AbstractJSONRequestAsyncTask.class.getSimpleName();

    private final JSONRequest<T> request;
    private final Class<T> responseClass;

    private final AbstractHttpUtils httpUtils;

    public AbstractJSONRequestAsyncTask(String userId, String passwordHash, JSONRequest<T> request, Class<T> responseClass) {
        httpUtils = new HttpUtils(userId, passwordHash);
        this.request = request;
        this.responseClass = responseClass;
    }

    public AbstractJSONRequestAsyncTask(AbstractHttpUtils httpUtils, JSONRequest<T> request, Class<T> responseClass) {
        this.httpUtils = httpUtils;
        this.request = request;
        this.responseClass = responseClass;
    }

    /**
     * User id and password hash are read from the session when the task is built, so a later login
     * change does not reach a task already created.
     */
    public AbstractJSONRequestAsyncTask(JSONRequest<T> request, Class<T> responseClass) {
        String userId = FinderApplication.Tools.getSessionController().getUserId();
        String passwordHash = FinderApplication.Tools.getSessionController().getPreferences().getPasswordHash();
        httpUtils = new HttpUtils(userId, passwordHash);
        this.request = request;
        this.responseClass = responseClass;
    }

    @Override
    protected JSONResponse<T> doInBackground(Void... params) {
        // A task cancelled before it starts returns null without any network call; AsyncTask then
        // calls onCancelled instead of onPostExecute.
        if (this.isCancelled()) {
            return null;
        }
        JSONResponse<T> jsonResponse = null;
        try {
            jsonResponse = httpUtils.executeRequest(request, responseClass);
            if (jsonResponse != null && jsonResponse.getResult() == NetworkErrors.OK) {
                jsonResponse = prepareResponseInBackGround(jsonResponse);
            }
        } catch (ResponseException e) {
            Log.e(TAG, "executeRequest", e);
            jsonResponse = new JSONResponse<T>(null);
            // setResult must come before setError, because setError may replace the code when the
            // message contains a known server phrase.
            jsonResponse.setResult(e.getErrorCode());
            jsonResponse.setError(e.getMessage());
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(JSONResponse<T> result) {
        super.onPostExecute(result);
        if (result == null) {
            onError(NetworkErrors.CONNECTION_ERROR, "Connection error");
        } else if (result.getResult() == NetworkErrors.OK) {
            onResponse(result);
        } else {
            onError(result.getResult(), result.getError());
        }
    }

    protected JSONResponse<T> prepareResponseInBackGround(JSONResponse<T> initialResponse) {
        return initialResponse;
    }

    protected abstract void onResponse(JSONResponse<T> response);

    protected abstract void onError(int errorCode, String errorMessage);

    protected JSONRequest<T> getRequest() {
        return request;
    }

}
