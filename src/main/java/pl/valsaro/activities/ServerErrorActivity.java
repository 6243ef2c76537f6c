/*
 * Error screen shown when login fails with a server or permission error. The intent factory
 * carries the error code and username as extras. onCreate reads them and passes them to
 * initServerErrorView, a static setup also used by ServerErrorFullActivity, with a relogin action
 * that simply closes this screen. The support handlers open the dialer or an email app.
 */
package pl.valsaro.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import pl.valsaro.FinderApplication;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;

public class ServerErrorActivity extends LifecycleActivity {

    private static final String TAG = ServerErrorActivity.class.getSimpleName();
	private static final String USERNAME_PARAM = "pl.finder.activities.ServerErrorActivity.USERNAME_PARAM";
	private static final String ERROR_CODE_PARAM = "pl.finder.activities.ServerErrorActivity.ERROR_CODE_PARAM";

	/**
	 * Builds the only intent shape onCreate can read; both extras use keys private to this class.
	 */
	public static final Intent intent(Context context, int errorCode, String username) {
		final Intent intent = new Intent(context, ServerErrorActivity.class);
		intent.putExtra(ERROR_CODE_PARAM, errorCode);
		intent.putExtra(USERNAME_PARAM, username);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_error);
		// A missing code reads as 0, which matches none of the branches in initServerErrorView, so
		// the explanation keeps its layout text.
		final int errorCode = getIntent().getIntExtra(ERROR_CODE_PARAM, 0);
		final String username = getIntent().getStringExtra(USERNAME_PARAM);
		// The calling login screen stays open, so finishing returns the user to it.
		View.OnClickListener closeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		final Typeface tf = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceCommon);
		initServerErrorView(this.findViewById(R.id.server_error), closeOnClickListener, errorCode, username, tf);
	}

	public void onServerErrorSupportPhoneClick(View view) {
		// ACTION_DIAL only opens the dialer with the support number filled in; the call is not
		// placed.
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:+48000000001"));
		this.startActivity(intent);
	}

	public void onServerErrorSupportEmailClick(View view) {
		// ACTION_SENDTO with a mailto address limits the chooser to email apps.
		final Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:helpdesk@mail.example"));
		this.startActivity(intent);
	}

	/**
	 * Fills an inflated error layout; a null relogin listener hides the relogin button.
	 */
	public static void initServerErrorView(View view, View.OnClickListener reloginClickListener,
			int errorCode, String username, Typeface tf) {
		Log.d(TAG, "initializing error view for error: " + errorCode);
		// One Date is captured so the date and time fields show the same instant.
		final Date date = new Date();
		TextView explanation = (TextView) view.findViewById(R.id.server_error_explanation);
		TextView usernameText = (TextView)view.findViewById(R.id.server_error_username);
		TextView time = (TextView) view.findViewById(R.id.server_error_time);
		TextView dateText = (TextView)view.findViewById(R.id.server_error_date);
		TextView message = (TextView)view.findViewById(R.id.server_error_message_secondary);
		explanation.setTypeface(tf);
		usernameText.setTypeface(tf);
		message.setTypeface(tf);
		dateText.setTypeface(tf);
		time.setTypeface(tf);
		// Each value is written after a fixed text label.
		usernameText.setText("swój login: " + username);
		dateText.setText("data: " + TimeUtils.getDate(date));
		time.setText("czas: " + TimeUtils.getHour(date));
		Button b = (Button)view.findViewById(R.id.server_error_relogin);
		if (reloginClickListener != null) {
			b.setOnClickListener(reloginClickListener);
		} else {
			b.setVisibility(View.GONE);
		}

		// Only these four codes set an explanation; any other code leaves the layout text, and
		// only WRONG_RESPONSE also relabels the button.
		if (errorCode == NetworkErrors.INVALID_CREDENTIALS) {
			explanation.setText(R.string.cannot_login_invalid_login_or_password);
		} else if (errorCode == NetworkErrors.WRONG_RESPONSE) {
			explanation.setText(R.string.cannot_connect_to_server);
			b.setText("Zaloguj ponownie");
		} else if (errorCode == NetworkErrors.APP_PERMISSION_ERROR) {
			explanation.setText(R.string.automatically_logged_out_access_rigts_error);
		} else if (errorCode == NetworkErrors.OBJECT_PERMISSION_ERROR) {
			explanation.setText(R.string.automatically_logged_out_access_objects_error);
		}

	}
}
