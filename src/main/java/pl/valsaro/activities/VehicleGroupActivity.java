/*
 * Shows a list of vehicles handed in by create and opens a details screen for the tapped one.
 * create stores the list in the intent, and onCreate reads it back, loads it into the adapter,
 * wires the list view and gives the adapter the cached id-to-icon mapping. A tapped row starts the
 * details activity for a result. onActivityResult either passes a returned vehicle id on to this
 * activity's own caller and closes, or swaps an edited vehicle into the held list and redraws it.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.VehiclesListAdapter;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.Validator;

public class VehicleGroupActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Private key, so the list can only be supplied through create.
     */
    private static final String VEHICLES_PARAMETR = "pl.finder.VEHICLES_PARAMETR";
    /**
     * VEHICLE and VEHICLE_ID are the extras that onActivityResult looks for in the intent the
     * details screen returns.
     */
    public static final String VEHICLE = "pl.finder.VEHICLE";
    public static final String VEHICLE_ID = "pl.finder.VEHICLE_ID";

    public static final int VEHICLE_DETAILS_SHOW_ON_MAP_RESULT = 1;
    
	public static final Intent create(final Context context, final List<Vehicle> vehicles) {
		Validator.throwIllegalArgumentExceptionIfNull(context, "context");
		Validator.throwIllegalArgumentExceptionIfNull(vehicles, "vehicles");
		final Intent intent = new Intent(context, VehicleGroupActivity.class);
		// The cast requires the runtime list to be Serializable; a non-serializable list throws
		// ClassCastException here.
		intent.putExtra(VEHICLES_PARAMETR, (Serializable) vehicles);
		return intent;
	}
    
    private ListView listView;
    private VehiclesListAdapter listAdapter;
    
    private List<Vehicle> vehicles;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.vehicle_group);
        
        // This list is the one later edited in place by onActivityResult and re-fed to the
        // adapter.
        vehicles = (List<Vehicle>) getIntent().getSerializableExtra(VEHICLES_PARAMETR);

		listAdapter = new VehiclesListAdapter(this);        
		listAdapter.updateItems(vehicles);
        
        listView = (ListView) findViewById(R.id.vehicle_group_list_view);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(this);
        
		listAdapter.setIdUrlMapping(FinderApplication.Tools.getCachedObjectStore().getIdIconMapping());
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item at the tapped position is the vehicle shown in that row.
		Vehicle vehicle = listAdapter.getItem(position);
		showDetails(vehicle);
	}
	
	private void showDetails(final Vehicle vehicle) {
		final Intent showOnMapIntent = VehicleDetailsActivity.create(this, vehicle);
		// onActivityResult does not check the request code, so any RESULT_OK reply goes through
		// the same handling.
		startActivityForResult(showOnMapIntent, VEHICLE_DETAILS_SHOW_ON_MAP_RESULT);
	}
	
	@Override
    protected void onStop() {
        super.onStop();
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {			
			if (data.hasExtra(VEHICLE_ID)) {
				// -1 is the fallback value. An id extra that actually holds -1 is ignored, and
				// this screen stays open.
				long vehicleId = data.getLongExtra(VEHICLE_ID, -1);
				if (vehicleId !=  -1) {
					// Hands the same OK code and intent up to the caller, then closes this list.
					setResult(resultCode, data);
					finish();
				}
			} else if (data.hasExtra(VEHICLE)) {
				Vehicle vehicleFromDetails = (Vehicle) data.getSerializableExtra(VEHICLE);
				if(vehicleFromDetails != null){
					// The returned vehicle replaces the entry with its id and the list is redrawn;
					// a vehicle that is not in the list is ignored.
					for(int i=0; i<vehicles.size();i++){
						// Ids are compared as primitives, so the vehicle that matches first is
						// replaced.
						if(vehicles.get(i).getId() == vehicleFromDetails.getId()){
							vehicles.set(i, vehicleFromDetails);
							listAdapter.updateItems(vehicles);
							break;
						}
					}
				}
			}
		}
	}
}
