/*
 * Map details bar with a bold name, common-font details and update time, and trips and details
 * buttons. Both buttons route through onClick, which dispatches on view id to the optional
 * ObjectDetailsBarListener. activateSingleVehicleMode and activateVehicleGroupMode switch between
 * showing the trips button and hiding it with cleared details.
 */
package pl.valsaro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;

/**
 * Bar with simple details on top of a map activity.
 */
public class ObjectDetailsBar extends LinearLayout implements View.OnClickListener {

    /**
     * Receives clicks from the details and trips buttons; set it with setListener.
     */
    public interface ObjectDetailsBarListener {

        public void onDetailsClicked();

        public void onDetailsTripsClicked();
    }
    
    private final static String TAG = ObjectDetailsBar.class.getSimpleName();
    
    private final TextView objectName;
    private final TextView objectDetails;
    private final TextView objectTIme;
    private final ImageButton buttonTrips;
    private final ImageButton buttonDetails;

    private ObjectDetailsBarListener listener;

    public ObjectDetailsBar(Context context) {
        this(context, null);
    }

    public ObjectDetailsBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.object_map_details, this, true);

        final Typeface normalFont = Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceCommon);
        final Typeface boldFont = Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceBold);

        objectName = (TextView) findViewById(R.id.vehicle_row_name);
        objectDetails = (TextView) findViewById(R.id.vehicle_row_details);
        objectTIme = (TextView) findViewById(R.id.vehicle_row_time);

        objectName.setTypeface(boldFont);
        objectDetails.setTypeface(normalFont);
        objectTIme.setTypeface(normalFont);
        
        buttonTrips = (ImageButton) findViewById(R.id.vehicle_trips);
        buttonTrips.setOnClickListener(this);
        buttonDetails = (ImageButton) findViewById(R.id.vehicle_details);
        buttonDetails.setOnClickListener(this);
    }
    
    public void activateSingleVehicleMode(){
        buttonTrips.setVisibility(View.VISIBLE);
    }

    /**
     * Group mode hides the trips button with GONE, so it takes no space, and empties the details
     * text, which setVehicleDetails can fill again.
     */
    public void activateVehicleGroupMode(){
        buttonTrips.setVisibility(View.GONE);
        objectDetails.setText("");
    }

    public void setListener(ObjectDetailsBarListener listener) {
        this.listener = listener;
    }

    public void setVehicleName(final String vehicleName) {
        // The leading space separates the name from the engine drawable that setEngineEnabled
        // places on its left.
        this.objectName.setText(" " + vehicleName);
    }

    public void setVehicleTime(final long timestamp) {
        // Zero hides the time; a timestamp is shown only when TimeUtils.isOlderThan reports it
        // older than 15, and a more recent one hides the time.
        if (timestamp == 0) {
            objectTIme.setVisibility(View.GONE);
        } else if (TimeUtils.isOlderThan(timestamp, 15)) {
            objectTIme.setVisibility(View.VISIBLE);
            final String time = TimeUtils.smartDateFormat(getContext(), timestamp);
            objectTIme.setText("Aktualizacja : " + time);
        } else {
            objectTIme.setVisibility(View.GONE);
        }
    }

    public void setVehicleDetails(final String vehicleDetails) {
        this.objectDetails.setText(vehicleDetails);
    }

    public void setEngineEnabled(final boolean enabled) {
        if (enabled) {
            // Replaces all four compound drawables, putting the engine icon on the left and
            // clearing the others.
            objectName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_engine_on_small_compound, 0, 0, 0);
        } else {
            objectName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_engine_off_small_compound, 0, 0, 0);
        }
    }

	@Override
	public void onClick(View v) {
		Log.v(TAG, "onClick");
		// Only the two button ids are handled; any other view passed here does nothing.
		switch(v.getId()){
		case R.id.vehicle_details:
			// Clicks before setListener are ignored.
			if(listener != null){
				listener.onDetailsClicked();
			}
			break;
		case R.id.vehicle_trips:
			if(listener != null){
				listener.onDetailsTripsClicked();
			}
			break;
		}
	}
}
