/*
 * Creates the app-wide helpers when the application starts and keeps them in static fields of
 * Tools, along with the application context. Those helpers are the session controller, column
 * translator, bitmap downloader, object store, tile cache and loading bitmap. Each Tools getter
 * throws IllegalStateException when read before onCreate has run initTools, except the
 * loading-bitmap getter, which returns the field as it is. Tools also offers three ways out of a
 * session. A complete logout clears the session and returns to login in a fresh task. A confirmed
 * logout asks yes/no first. An error logout opens the server-error screen with a code.
 */
package pl.valsaro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import pl.valsaro.activities.LoginActivity;
import pl.valsaro.activities.ServerErrorFullActivity;
import pl.valsaro.map.tile.TilesRluCache;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.CachedObjectStore;
import pl.valsaro.tools.CachedObjectStoreImpl;
import pl.valsaro.tools.ColumnNameTranslator;
import pl.valsaro.tools.ColumnNameTranslatorImpl;
import pl.valsaro.tools.HttpCachedBitmapDownloader;
import pl.valsaro.tools.SessionController;

/**
 * {@link Application} class used everywhere in Finder- includes static
 * getter's to access frequently used tools.
 * 
 */
public class FinderApplication extends Application {

	private static final String APPHANCE_KEY = "YOUR_APPHANCE_KEY";

	private static final String TAG = FinderApplication.class.getName();
	
	public static String TypeFaceBold = "Oswald-Regular.ttf";
    public static String TypeFaceCommon = "oswald-light.ttf";

	private static Context _context;

	@Override
	public void onCreate() {
		super.onCreate();
		initTools();
		Log.v(TAG, "Starting application");
		_context = getApplicationContext();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	/**
	 * Returns null until onCreate has assigned the application context.
	 */
	public static Context getContext(){
		return _context;
	}
	
	/**
	 * Initializes all static tools used globally in application.
	 */
	private void initTools() {
		Tools.sessionController = new SessionController(this);
		Tools.columnNameTranslator = new ColumnNameTranslatorImpl(this);
		Tools.resourceDownloader = new HttpCachedBitmapDownloader(this);
		Tools.cachedObjectStore = CachedObjectStoreImpl.build();
		// The tile cache gets a quarter of the per-app memory class, converted from megabytes to
		// bytes: a memory class of 64 gives 64 * 1024 * 1024 / 4 = 16777216 bytes.
		int cacheSize = (((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getMemoryClass() * 1024 * 1024) / 4;
		Log.v(TAG, "commonTilesCache size " + cacheSize);
		Tools.commonTilesCache = new TilesRluCache(cacheSize);
		Tools.loadingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.loading_tile);
	}

	/**
	 * Static holder for the helpers built by initTools, so any class can reach them without a
	 * Context.
	 */
	public static final class Tools {

		private static SessionController sessionController;

		private static HttpCachedBitmapDownloader resourceDownloader;

		private static CachedObjectStore cachedObjectStore;

		private static ColumnNameTranslator columnNameTranslator;

		private static TilesRluCache commonTilesCache;

		private static Bitmap loadingBitmap;

		private Tools() {

		}

		/**
		 * Throws IllegalStateException until initTools has assigned the session controller; the
		 * other checked getters follow the same rule for their own field.
		 */
		public static SessionController getSessionController() {
			if (sessionController == null) {
				throw new IllegalStateException(
						"sessionController is not initialized yet");
			}
			return sessionController;
		}

		public static ColumnNameTranslator getColumnNameTranslator() {
			if (FinderApplication.Tools.columnNameTranslator == null) {
				throw new IllegalStateException(
						"columnNameTranslator is not initialized yet");
			}
			return columnNameTranslator;
		}

		public static HttpCachedBitmapDownloader getResourceCache() {
			if (resourceDownloader == null) {
				throw new IllegalStateException(
						"resourceDownloader is not initialized yet");
			}
			return resourceDownloader;
		}

		public static CachedObjectStore getCachedObjectStore() {
			if (cachedObjectStore == null) {
				throw new IllegalStateException(
						"cachedObjectStore is not initialized yet");
			}
			return cachedObjectStore;
		}

		public static TilesRluCache getCommonTilesCache() {
			if (commonTilesCache == null) {
				throw new IllegalStateException(
						"commonTilesCache is not initialized yet");
			}
			return commonTilesCache;
		}

		/**
		 * Not checked like the others; returns whatever BitmapFactory.decodeResource produced
		 * during initTools.
		 */
		public static Bitmap getSharedLoadingBitmap() {
			return loadingBitmap;
		}

		/**
		 * Order matters here. The session is logged out and null is passed to the object store's
		 * setMap before the screen goes away. The intent is marked with LOGOUT_ACTION before
		 * finish(), so code reading this activity's intent can tell a logout from a normal close.
		 */
		public static void doCompleteLogout(final Activity activity) {
			getSessionController().logout();
			getCachedObjectStore().setMap(null);
			activity.getIntent().setAction(Finder.LOGOUT_ACTION);
			activity.finish();
			// A new task without the screens under this one (the tabs under a selector opened by "+").
			activity.startActivity(new Intent(activity, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}

		/**
		 * Unlike doCompleteLogout, this neither logs out the session controller nor touches the
		 * object store. It starts the error screen without task flags, passing the code under the
		 * "error-code" extra, and only then finishes the current activity.
		 */
		public static void doErrorLogout(final Activity activity, int errorCode) {
			Log.d(TAG, String.format(
					"error logout from activity %s for error %d", activity,
					errorCode));
			activity.getIntent().setAction(Finder.LOGOUT_ACTION);
			Intent intent = new Intent(activity, ServerErrorFullActivity.class);
			intent.putExtra("error-code",
					errorCode);
			activity.startActivity(intent);
			activity.finish();
		}

		/**
		 * Shows a yes/no dialog whose two buttons share one listener. The dialog is dismissed on
		 * either button, and only the positive button goes on to doCompleteLogout.
		 */
		public static void doCompleteLogoutWithConfirmation(final Activity activity) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						doCompleteLogout(activity);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.settings_logout)
					.setMessage(R.string.settings_logout_warning)
					.setPositiveButton(R.string.yes, listener)
					.setNegativeButton(R.string.no, listener).create().show();
		}
	}
}
