/*
 * Lets the user choose which vehicles to observe, shown as a category-sectioned list that can be
 * filtered by typing. On create it asks for fine location permission and starts
 * VehicleSelectorNetworkTask, which calls back into setLoading, setDefaultView, setMap,
 * setAndSaveMap and updateVehicleToSelectList to fill the list. Tapping a row toggles its
 * checkbox, and the menu offers refresh, select all or none, and logout. On "next", or on back
 * outside the startup flow, the map is saved to CachedObjectStore. The activity then finishes with
 * a result code telling whether the saved observed-id set differs from the snapshot taken in
 * onResume.
 */
package pl.valsaro.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.SectionListAdapter;
import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.CachedObjectStore;
import pl.valsaro.utils.SoftInput;
import pl.valsaro.view.FilterEditTextActionListener;
import pl.valsaro.view.ObservedListRow;

public class VehicleSelectorActivity extends LifecycleActivity {
    /**
     * Vehicles grouped by category; null until the network task delivers a response through
     * setMap.
     */
    private Map<Category, List<LocalVehicle>> map;
    public static final int REQUEST_CODE = 200;
    private ViewFlipper switcher;
    private ListView vehicleSelectorListView;
    private SectionListAdapter adapter;
    private EditText filterText;
    /**
     * Permissions checked before the user may continue past this screen.
     */
    private String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
     * rewritten to the missing-permission count plus one before each request.
     */
    private int MY_PERMISSIONS_REQUEST_ACCESS = 1;
    /**
     * Intent extra key holding whether this screen runs as part of the startup flow.
     */
    private static final String IS_STARTUP_PART = "pl.finder.activities.ObservedListActivity.IS_STARTUP_PART";

    public static final int SELECTED_VEHICLES_SET_CHANGED = 0;
    public static final int SELECTED_VEHICLES_SET_NOT_CHANGED = 1;

    /**
     * Observed ids as they were at the last onResume, compared on finish to decide the result
     * code.
     */
    private final Set<Long> previouslySelected = new HashSet<Long>();

    /**
     * Builds the launch intent; isStartupPart selects startup behaviour for the "next" button and
     * back key.
     */
    public static final Intent create(Context context, boolean isStartupPart) {
        Intent intent = new Intent(context, VehicleSelectorActivity.class);
        intent.putExtra(IS_STARTUP_PART, isStartupPart);
        return intent;
    }

    private boolean isStartup;
    private FilterEditTextActionListener onEditorActionListener;
    private CachedObjectStore cachedObjectStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permissions are requested before super.onCreate; the answer arrives later in
        // onRequestPermissionsResult.
        List<String> permissionsToRequest = getPermissionsToRequest(this, PERMISSIONS);

        if (permissionsToRequest.size() > 0) {
            // With the single fine-location permission missing, the code becomes 1 + 1 = 2.
            MY_PERMISSIONS_REQUEST_ACCESS = permissionsToRequest.size() + 1;
            requestToPremisions(this, permissionsToRequest);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_selector);
        cachedObjectStore = FinderApplication.Tools.getCachedObjectStore();
        adapter = new SectionListAdapter(this);
        filterTextWatcher = new SimpleTextFilterWatcherForSectionListAdapter(adapter);
        switcher = (ViewFlipper) findViewById(R.id.vehicle_selector_switcher);
        setDefaultView();
        // Created after the switcher is found, because updateObserved calls setLoading, which
        // flips the switcher.
        networkTask = new VehicleSelectorNetworkTask(this, cachedObjectStore);
        vehicleSelectorListView = (ListView) findViewById(R.id.vehicle_selector_list_view);
        vehicleSelectorListView.setAdapter(adapter);
        filterText = (EditText) findViewById(R.id.searchBox);
        vehicleSelectorListView.setOnItemClickListener(onItemClickListener);
        filterText.addTextChangedListener(filterTextWatcher);
        onEditorActionListener = new FilterEditTextActionListener(this);
        filterText.setOnEditorActionListener(onEditorActionListener);
        // map is reset here, so the first branch runs and the list is filled only when the network
        // response arrives.
        map = null;
        if (map == null) {
            networkTask.updateObserved();
        } else {
            updateVehicleToSelectList();
        }
        isStartup = getIntent().getBooleanExtra(IS_STARTUP_PART, false);

        Typeface font = Typeface.createFromAsset(getAssets(), FinderApplication.TypeFaceCommon);
        filterText.setTypeface(font);

        // Without the permission the button only re-requests it. With it granted, the startup flow
        // also opens MainTabActivity, and both flows then save the selection and finish.
        findViewById(R.id.selector_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!hasPermissions(VehicleSelectorActivity.this, PERMISSIONS)) {
                    List<String> permissionsToRequest = getPermissionsToRequest(VehicleSelectorActivity.this, PERMISSIONS);
                    if (permissionsToRequest.size() > 0) {
                        MY_PERMISSIONS_REQUEST_ACCESS = permissionsToRequest.size() + 1;
                        requestToPremisions(VehicleSelectorActivity.this, permissionsToRequest);
                    }
                } else {

                    if (isStartup) {
                        if (showErrorToastIfNotValidatedAndReturnValidationErrorResult()) {
                            return;
                        }
                        startActivity(new Intent(VehicleSelectorActivity.this, MainTabActivity.class));
                    } else {
                        if (showErrorToastIfNotValidatedAndReturnValidationErrorResult()) {
                            return;
                        }
                    }
                    setAndSaveMap();
                    setActivityResultAndFinish();
                }
            }
        });
    }

    /**
     * Only the first grant result is checked, and only when the code equals the value set at the
     * latest request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, nothing else to do.
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }

        }
    }


    private boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the given permissions that are not yet granted; the list is empty when all are
     * granted.
     */
    private List<String> getPermissionsToRequest(Context context, String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                permissionsToRequest.add(permission);
            }
        }

        return permissionsToRequest;
    }

    /**
     * Uses the current value of MY_PERMISSIONS_REQUEST_ACCESS as the request code.
     */
    private void requestToPremisions(Activity context, String[] permissions) {
        ActivityCompat.requestPermissions(context, permissions, MY_PERMISSIONS_REQUEST_ACCESS);
    }

    private void requestToPremisions(Activity context, List<String> permissions) {
        requestToPremisions(context, permissions.toArray(new String[permissions.size()]));
    }


    private SimpleTextFilterWatcherForSectionListAdapter filterTextWatcher;
    private VehicleSelectorNetworkTask networkTask;

    /**
     * Hides the keyboard, then toggles the checkbox of an ObservedListRow; any other row view is
     * ignored.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            SoftInput.hideSoftInput(view, VehicleSelectorActivity.this);
            if (view instanceof ObservedListRow)
            {
                ObservedListRow observedListRow = (ObservedListRow)view;
                CheckBox cb = observedListRow.getCheckbox();
                cb.setChecked(!cb.isChecked());
            }
        }
    };


    /**
     * Called by the network task before setAndSaveMap and updateVehicleToSelectList, which both
     * read this map.
     */
    public void setMap(Map<Category, List<LocalVehicle>> map) {
        this.map = map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        previouslySelected.clear();
        // Snapshot taken on every resume, so the result reflects changes made during this visit
        // only.
        previouslySelected.addAll(cachedObjectStore.getObservedObjectId());
    }

    /**
     * Child 0 of the switcher is the loading view and child 1 is the list.
     */
    public void setLoading() {
        switcher.setDisplayedChild(0);
    }

    public void setDefaultView() {
        switcher.setDisplayedChild(1);
    }

    public void setErrorView(int code) {
        // Errors that require logout hide the search box and hand over to the application's error
        // logout.
        if(NetworkErrors.errorRequiresLogout(code)) {
            findViewById(R.id.searchBox).setVisibility(View.GONE);
            FinderApplication.Tools.doErrorLogout(this, code);
        } else {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs after setAndSaveMap, so the store already holds the new selection; Set.equals compares
     * contents, so the same ids in any order give NOT_CHANGED.
     */
    private void setActivityResultAndFinish() {
        if (previouslySelected.equals(cachedObjectStore.getObservedObjectId())) {
            setResult(SELECTED_VEHICLES_SET_NOT_CHANGED);
        } else {
            setResult(SELECTED_VEHICLES_SET_CHANGED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // In the startup flow back keeps default behaviour and saves nothing.
        if (isStartup) {
            super.onBackPressed();
        } else {
            if (showErrorToastIfNotValidatedAndReturnValidationErrorResult()) {
                return;
            }
            setAndSaveMap();
            setActivityResultAndFinish();
        }
    }

    /**
     * Rebuilds the adapter from scratch, one section per category in the map's iteration order;
     * map must be non-null here.
     */
    void updateVehicleToSelectList() {
        adapter.clear();
        for (final Map.Entry<Category, List<LocalVehicle>> entry : map.entrySet()) {
            adapter.addSection(entry.getKey(), entry.getValue());
        }

    }

    void setAndSaveMap() {
        // Nothing is written until the first response has arrived.
        if (map == null) {
            return;
        }
        Log.i("ova-vsa", "setting object map to size: " + map.size());

        cachedObjectStore.setMap(map);
        cachedObjectStore.save();
    }

    /**
     * True as soon as any vehicle in any category is selected; false for a null map or no
     * selection.
     */
    private boolean validate() {
        if (map == null) {
            return false;
        }
        for (final Map.Entry<Category, List<LocalVehicle>> entry : map.entrySet()) {
            for (final LocalVehicle localVehicle : entry.getValue()) {
                if (localVehicle.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showValidationErrorToast() {
        Toast.makeText(this, getString(R.string.validation_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false in every case, so callers never stop early.
     */
    private boolean showErrorToastIfNotValidatedAndReturnValidationErrorResult() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle_selector_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Select-all is enabled only when the adapter has rows; this runs each time the menu is
        // prepared.
        menu.findItem(R.id.vehicle_selector_menu_select_all).setEnabled(!adapter.isEmpty());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.vehicle_selector_menu_refresh:
                refresh();
                break;
            case R.id.vehicle_selector_menu_select_all:
                selectAll(true);
                break;
            case R.id.vehicle_selector_menu_select_none:
                selectAll(false);
                break;
                case R.id.menu_logout:
                    logout();
                    break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the current checks first, because the network task re-marks vehicles from the ids in
     * the store; without this, changes since the last fetch would be lost.
     */
    private void refresh() {
        setAndSaveMap();
        filterText.setText("");
        SoftInput.hideSoftInput(filterText, this);
        networkTask.updateObserved();
    }

    /**
     * Delegates to the adapter's selectAllFiltered with true for all or false for none.
     */
    private void selectAll(boolean state) {
        if(adapter != null) {
            adapter.selectAllFiltered(state);
        }
    }

    private void logout() {
        FinderApplication.Tools.doCompleteLogoutWithConfirmation(this);
    }
}
