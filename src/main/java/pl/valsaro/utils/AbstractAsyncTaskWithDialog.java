/*
 * Wraps an AsyncTask with a ProgressDialog that is shown before the background work starts and
 * dismissed when it finishes or is cancelled. Subclasses hook in through onPre and onPost, which
 * run after the dialog is shown and after it is dismissed. When the user cancels the dialog the
 * task is cancelled, and the task's cancellation in turn closes the dialog.
 */
package pl.valsaro.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Abstract AsyncTask decorator that takes care of a dialog box associated with the task. Override {@link #onPre()} and
 * {@link #onPost(Object)} instead of the standard AsyncTask methods.
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AbstractAsyncTaskWithDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener {

	private final ProgressDialog dialog;

	public AbstractAsyncTaskWithDialog(Context context) {
		this(new ProgressDialog(context));
	}

	public AbstractAsyncTaskWithDialog(Context context, String message) {
		this(new ProgressDialog(context));
		dialog.setMessage(message);
	}

	public AbstractAsyncTaskWithDialog(Context context, int messageResourceId) {
		this(new ProgressDialog(context));
		dialog.setMessage(context.getResources().getString(messageResourceId));
	}

	/**
	 * Every other constructor delegates here, so each instance is registered as the dialog's
	 * cancel listener before any message is set.
	 */
	public AbstractAsyncTaskWithDialog(ProgressDialog progressDialog) {
		dialog = progressDialog;
		dialog.setOnCancelListener(this);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (!dialog.isShowing()) {
			dialog.show();
		}
		onPre();
	}

	protected void onPre() {
	}

	@Override
	protected final void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		onPost(result);
	}

	protected void onPost(Result result) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected Context getContext() {
		return dialog.getContext();
	}

	/**
	 * cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled instead of
	 * onPostExecute, and onCancelled closes the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		cancel(true);
	}

}
