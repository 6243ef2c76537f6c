/*
 * Same request flow as AbstractJSONRequestAsyncTask, but built on AbstractAsyncTaskWithDialog,
 * which receives the context and a progress message resource id. Unlike the non-modal task it
 * neither checks cancellation before the call nor offers a background post-processing hook; the
 * raw JSONResponse, or one built from a ResponseException, reaches onPost, which dispatches on the
 * result code to onResponse or onError.
 */
package pl.valsaro.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import pl.valsaro.FinderApplication;
import pl.valsaro.utils.AbstractAsyncTaskWithDialog;

public abstract class AbstractJSONRequestAsyncTaskModal<T extends JSONDeserializable>
		extends AbstractAsyncTaskWithDialog<Void, Void, JSONResponse<T>> {

	private final static String TAG = AbstractJSONRequestAsyncTaskModal.class
			.getSimpleName();

	private final JSONRequest<T> request;
	private final Class<T> responseClass;

	private final AbstractHttpUtils httpUtils;

	public AbstractJSONRequestAsyncTaskModal(String userId,
			String passwordHash, int progressMessageResId, Context context,
			JSONRequest<T> request, Class<T> responseClass) {
		super(context, progressMessageResId);
		httpUtils = new HttpUtils(userId, passwordHash);
		this.request = request;
		this.responseClass = responseClass;
	}

	/**
	 * Credentials are read from the session controller here, at construction, not when the task
	 * runs.
	 */
	public AbstractJSONRequestAsyncTaskModal(int progressMessageResId,
			Context context, JSONRequest<T> request, Class<T> responseClass) {
		super(context, progressMessageResId);
		String userId = FinderApplication.Tools.getSessionController()
				.getUserId();
		String passwordHash = FinderApplication.Tools.getSessionController()
				.getPreferences().getPasswordHash();
		httpUtils = new HttpUtils(userId, passwordHash);
		this.request = request;
		this.responseClass = responseClass;
	}

	@Override
	protected JSONResponse<T> doInBackground(Void... params) {
		JSONResponse<T> jsonResponse = null;
		try {
			jsonResponse = httpUtils.executeRequest(request, responseClass);
		} catch (ResponseException e) {
			Log.e(TAG, "executeRequest", e);
			jsonResponse = new JSONResponse<T>(null);
			jsonResponse.setResult(e.getErrorCode());
			jsonResponse.setError(e.getMessage());
		}
		return jsonResponse;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Passes the cancellation on to the transport after the superclass handling.
		httpUtils.cancel();
	}

	@Override
	protected void onPost(JSONResponse<T> result) {
		super.onPost(result);
		// A null result is reported as a connection error with a fixed message.
		if (result == null) {
			onError(NetworkErrors.CONNECTION_ERROR, "Connection error");
		} else if (result.getResult() == NetworkErrors.OK) {
			onResponse(result);
		} else {
			onError(result.getResult(), result.getError());
		}
	}

	protected abstract void onResponse(JSONResponse<T> response);

	protected abstract void onError(int errorCode, String errorMessage);

	/**
	 * Shows a long toast using the context held by the dialog superclass.
	 */
	protected void showToast(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
	}

}
