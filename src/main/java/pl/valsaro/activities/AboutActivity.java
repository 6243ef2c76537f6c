/*
 * Fills the about screen with the package's version text and offers a single logout menu item that
 * asks for confirmation before logging out.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Passing false gives the version name alone, falling back to the version code only when
		// there is no name.
		String version = getAppVersion(this, false);
		((TextView) findViewById(R.id.about_version)).setText(version);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.logout_only_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After starting the logout confirmation, the item is still passed to the superclass.
		if (item.getItemId() == R.id.menu_logout) {
			logout();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the text from the package info. The version name comes first when it is non-null.
	 * With showVersionCodeIfNeeded set, a space and the version code follow, and "0" stands in for
	 * a missing name. Without the flag, the code is used only if nothing was appended. For
	 * example, name "1.2" with code 5 gives "1.2 5" with the flag and "1.2" without it. A null
	 * name gives "0 5" with the flag and "5" without it. An empty string is returned when the
	 * package is not found.
	 */
	public static String getAppVersion(Context context,
			boolean showVersionCodeIfNeeded) {
		final PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		StringBuffer res = new StringBuffer();
		if (packageInfo.versionName != null) {
			res.append(packageInfo.versionName);
		}
		if (showVersionCodeIfNeeded) {
			if (res.length() == 0) {
				res.append('0');
			}
			res.append(' ');
			res.append(packageInfo.versionCode);
		}
		if (res.length() == 0) {
			res.append(packageInfo.versionCode);
		}
		return res.toString();
	}

	private void logout() {
		FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
	}
}
