package pl.valsaro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public abstract class LifecycleActivity extends Activity {
    private static final String TAG_PREFFIX = "137#";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String TAG = TAG_PREFFIX + getLocalClassName();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        String TAG = TAG_PREFFIX + getLocalClassName();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        String TAG = TAG_PREFFIX + getLocalClassName();
        super.onDestroy();
    }

    /**
     * With the action bar the options menu is prepared only when it is created; prepare it again
     * each time it opens, as the menu panel did, so items follow the screen's state.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        onPrepareOptionsMenu(menu);
        return super.onMenuOpened(featureId, menu);
    }
}
