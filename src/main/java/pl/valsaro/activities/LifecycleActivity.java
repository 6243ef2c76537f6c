package pl.valsaro.activities;

import android.app.Activity;
import android.os.Bundle;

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
}
