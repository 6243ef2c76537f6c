/*
 * Loads the user's monitored objects from the server and feeds them back into
 * VehicleSelectorActivity. updateObserved reads the session user id and password hash, shows the
 * loading view and runs an asynchronous JSON request. On a response it flattens the object tree
 * into a category-to-vehicles map and re-marks vehicles whose ids are in the cached observed set.
 * It then gives the map to the activity, saves it and redraws the list. On error the activity
 * shows its error handling and a long connection-error toast.
 */
package pl.valsaro.activities;

import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.valsaro.FinderApplication;
import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.model.MonitoredObject;
import pl.valsaro.net.AbstractJSONRequestAsyncTask;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.api.GetObjectListRequest;
import pl.valsaro.net.api.GetObjectListResult;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.CachedObjectStore;
import pl.valsaro.utils.tree.FlatListBuilder;
import pl.valsaro.utils.tree.MonitoredObjectTreeBuilder;
import pl.valsaro.utils.tree.TreeManager;

public class VehicleSelectorNetworkTask {
    VehicleSelectorActivity hostActivity;
    CachedObjectStore cachedObjectStore;

    public VehicleSelectorNetworkTask(VehicleSelectorActivity vehicleSelectorActivity,
                                      CachedObjectStore cachedObjectStore) {
        this.cachedObjectStore = cachedObjectStore;
        this.hostActivity = vehicleSelectorActivity;
    }

    /**
     * Each call starts a new request; the loading view stays until onResponse or onError runs.
     */
    public void updateObserved() {
        String userId = FinderApplication.Tools.getSessionController().getUserId();
        String passwordHash = FinderApplication.Tools.getSessionController().getPreferences().getPasswordHash();
        hostActivity.setLoading();

        new AbstractJSONRequestAsyncTask<GetObjectListResult>(userId, passwordHash,
                new GetObjectListRequest(), GetObjectListResult.class) {

            @Override
            protected void onResponse(JSONResponse<GetObjectListResult> jsonResponse) {
                hostActivity.setDefaultView();

                // The object list is first built into a tree, then flattened into lists keyed by
                // category.
                Map<Category, List<LocalVehicle>> map =
                        parseVehicleList(jsonResponse.getResponse().getMonitored());
                // Must run before setAndSaveMap, because saving replaces the store contents this
                // step reads.
                copyPreviouslySelected(map);
                hostActivity.setMap(map);
                hostActivity.setAndSaveMap();

                hostActivity.updateVehicleToSelectList();
            }

            // Vehicles whose ids are not in the stored set keep the selection state they were
            // parsed with.
            private void copyPreviouslySelected(Map<Category, List<LocalVehicle>> map) {
                Set<Long> previouslySelected = cachedObjectStore.getObservedObjectId();

                for (final Map.Entry<Category, List<LocalVehicle>> entry : map.entrySet()) {
                    for (final LocalVehicle localVehicle : entry.getValue()) {
                        if (previouslySelected.contains(localVehicle.getId())) {
                            localVehicle.setSelected(true);
                        }
                    }
                }
            }

            @Override
            protected void onError(int code, String message) {
                hostActivity.setErrorView(code);
                Toast.makeText(hostActivity, R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private Map<Category, List<LocalVehicle>> parseVehicleList(List<MonitoredObject> vehicles) {
        TreeManager<MonitoredObject> treeManager = new MonitoredObjectTreeBuilder().build(vehicles);
        return new FlatListBuilder().build(treeManager);
    }
}
