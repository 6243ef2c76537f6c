/*
 * Error screen for a server error code passed as an intent extra, reusing ServerErrorActivity's
 * view setup with the username taken from stored preferences. Its relogin button performs a
 * complete logout instead of just closing. MainTabActivity lets this child finish the tab screen
 * at once.
 */
package pl.valsaro.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;

public class ServerErrorFullActivity extends LifecycleActivity  {


	public static final String EXTRA_SERVER_ERROR_CODE = "error-code";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_error);
		int code = 0;

		// the server error code is passed as an intent extra
		final Intent intent = this.getIntent();
		// Without the extra the code stays 0, so no explanation branch matches.
		if (intent.hasExtra(EXTRA_SERVER_ERROR_CODE)) {
			code = intent.getIntExtra(EXTRA_SERVER_ERROR_CODE, 0);
		}

		View.OnClickListener reloginListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("sefa", "relogin button clicked");
				logout();
			}
		};

		final String username = FinderApplication.Tools.getSessionController().getPreferences().getUsername();
		final Typeface tf = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceCommon);
		ServerErrorActivity.initServerErrorView(findViewById(R.id.server_error),
				reloginListener, code, username, tf);
	}

	private void logout() {
		// Clears the whole session through the application helper instead of just returning to a
		// previous screen.
		FinderApplication.Tools.doCompleteLogout(this);
	}

	public void onServerErrorSupportPhoneClick(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:+48000000002"));
		startActivity(intent);
	}

	public void onServerErrorSupportEmailClick(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:helpdesk@mail.example"));
		// Besides the mailto data, the address is also given as EXTRA_EMAIL for apps that read the
		// recipient from there.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "helpdesk@mail.example" });
		startActivity(emailIntent);
	}
}
