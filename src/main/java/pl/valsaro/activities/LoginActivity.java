/*
 * Login screen. On creation it asks only for the listed permissions that are not yet granted, then
 * wires the login button and fonts. A click sends the trimmed username and an MD5 hash of the
 * trimmed password. On success it stores the user id, hash and username in the session and opens
 * either the vehicle selector or the main tabs, finishing itself. On failure it opens
 * ServerErrorActivity for server or permission errors, or shows a toast for bad credentials and
 * for anything else.
 */
package pl.valsaro.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pl.valsaro.FinderApplication;
import pl.valsaro.net.AbstractJSONRequestAsyncTaskModal;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.net.api.LoginRequest;
import pl.valsaro.net.api.LoginResult;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.SessionController;
import pl.valsaro.utils.MD5;

public class LoginActivity extends LifecycleActivity implements
		View.OnClickListener {

	private static final String TAG = LoginActivity.class.getCanonicalName();
	private TextView usernameTextView;
	private TextView passwordTextView;

	/**
	 * Request code for the permission prompt; onCreate overwrites it with the missing count plus
	 * one before asking.
	 */
	private int MY_PERMISSIONS_REQUEST_ACCESS = 1;
	private String[] PERMISSIONS = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, so the prompt is requested before the layout is set.
		List<String> permissionsToRequestList=getPermissionsToRequest(this,PERMISSIONS);
		// ask only for permissions that are not granted yet
		if(permissionsToRequestList.size()>0){
			// With the one location permission missing this becomes 1 + 1 = 2.
			MY_PERMISSIONS_REQUEST_ACCESS=permissionsToRequestList.size()+1;
			requestToPremisions(this, permissionsToRequestList);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		findViewById(R.id.login_button).setOnClickListener(this);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				FinderApplication.TypeFaceCommon);
		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setTypeface(tf);
		loginButton.requestFocus();

		usernameTextView = (TextView) findViewById(R.id.login_username);
		usernameTextView.setTypeface(tf);
		passwordTextView = (TextView) findViewById(R.id.login_password);
		passwordTextView.setTypeface(tf);
		TextView serviceInfo = (TextView) findViewById(R.id.login_service_info);
		// Matches three digit groups separated by single whitespace characters, such as "12 345
		// 678", and turns each match in the service text into a tel: link.
		Pattern pattern = Pattern.compile("\\d+\\s\\d+\\s\\d+");
		Linkify.addLinks(serviceInfo, pattern, "tel:");
		serviceInfo.setTypeface(tf);
	}

	private boolean hasPermission(Context context, String permission){
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True only when every permission is granted; an empty array gives true.
	 */
	private boolean hasPermissions(Context context,String[] permissions){
		for (String permission:permissions){
			if(!hasPermission(context,permission)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns the ungranted permissions in their input order, or an empty list when all are
	 * granted.
	 */
	private List<String>  getPermissionsToRequest(Context context,String[] permissions){
		List<String> ret=new ArrayList<>();
		for (String permission:permissions){
			if(!hasPermission(context,permission)){
				ret.add(permission);
			}
		}
		return ret;
	}

	private void requestToPremisions (Activity activity, String[] permissions){
		ActivityCompat.requestPermissions(activity,permissions,MY_PERMISSIONS_REQUEST_ACCESS);
	}
	private void requestToPremisions (Activity activity, List<String> permissions){
		// Converts to an array so both overloads end in the same ActivityCompat request using the
		// current request code.
		requestToPremisions(activity,permissions.toArray(new String[permissions.size()]));
	}

	@Override
	public void onClick(View v) { 
		Log.d("login activity", "maybe login:" + v.getId());
		if (v.getId() == R.id.login_button) {
			login();
		}
	}

	private void login() {
		final String username = usernameTextView.getText().toString().trim();
		final String password = passwordTextView.getText().toString().trim();
		// Empty input after trimming is ignored with no message to the user.
		if ((password.length() == 0) || (username.length() == 0)) { 
			return;
		}
		// The hash is computed once: the request gets its URL-encoded form, while the preferences
		// store the raw hash.
		final String passwordHash = MD5.get(password);         	
		new AbstractJSONRequestAsyncTaskModal<LoginResult>(username,
				URLEncoder.encode(passwordHash), R.string.loading, this,
				new LoginRequest(), LoginResult.class) {

			@Override
			protected void onResponse(JSONResponse<LoginResult> response) {
				Log.v(TAG, "onResponse [ user id : " + response.getResponse().getId() + "]");
				SessionController controller = FinderApplication.Tools
						.getSessionController();
				// The numeric user id from the response is stored as a string.
				controller.login(Integer.toString(response.getResponse().getId())); 
				controller.getPreferences().setPasswordHash(passwordHash);
				controller.getPreferences().setUsername(username);
				showObservedListAndFinish(); 
			}

			@Override
			protected void onError(int errorCode, String description) {
				Log.e(TAG, "onError [ code : " + errorCode + ", description : " + description + " ]");
				// These three codes get the full error screen; this activity is not finished, so
				// closing that screen comes back here.
				if (errorCode == NetworkErrors.WRONG_RESPONSE || errorCode == NetworkErrors.APP_PERMISSION_ERROR
						|| errorCode == NetworkErrors.OBJECT_PERMISSION_ERROR) {
					startActivity(ServerErrorActivity.intent(getContext(), errorCode, username));
				} else if (errorCode == NetworkErrors.INVALID_CREDENTIALS) {
					showToast(R.string.invalid_credentials);
				} else {
					showToast(R.string.connection_error);
				}
			}
		}.execute();
	}

	private void showObservedListAndFinish() {
		// If the observed-vehicle check from preferences fails, the selector is opened in its
		// first-run form; finish() then removes the login screen from the back stack.
		if (!FinderApplication.Tools.getCachedObjectStore()
				.checkObservedFromPreferences()) {
			startActivity(VehicleSelectorActivity.create(this, true));
		} else {
			Intent agentActivityintent = new Intent(this,
					MainTabActivity.class);
			startActivity(agentActivityintent);
		}
		finish();
	}
}
