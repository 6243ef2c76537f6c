/*
 * Vehicle list row with name, details, speed, update time and an icon. The icon view is shared by
 * setVehicleIcon, setVehicleBitmapIcon and setEngineEnabled, so whichever runs last decides what
 * it shows. Time display follows the same rule as the map details bar.
 */
package pl.valsaro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;

/**
 * Row on vehicle list.
 */
public class VehicleListRow extends LinearLayout {
	private final TextView vehicleName;
	private final TextView vehicleDetails;
	private final TextView vehicleTime;
	private final ImageView vehicleIcon;
	private final TextView vehicleSpeed;

	public VehicleListRow(Context context) {
		this(context, null);
	}

	public VehicleListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.vehicle_list_row, this, true);
		final Typeface normalFont = Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceCommon);
		final Typeface boldFont = Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceBold);
		vehicleName = (TextView) findViewById(R.id.vehicle_row_name);
		vehicleDetails = (TextView) findViewById(R.id.vehicle_row_details);
		vehicleTime = (TextView) findViewById(R.id.vehicle_row_time);
		vehicleIcon = (ImageView) findViewById(R.id.vehicle_row_icon);
		vehicleSpeed = (TextView) findViewById(R.id.vehicle_row_speed);
		
		vehicleDetails.setTypeface(normalFont);
		vehicleName.setTypeface(boldFont);
		vehicleSpeed.setTypeface(normalFont);
		vehicleTime.setTypeface(normalFont);
	}

	public void setVehicleName(String name) {
		this.vehicleName.setText(name);
	}
	/**
	 * Sets the speed label to whatever text the caller passes, with no formatting.
	 */
	public void setVehicleSpeed(String name) {
		this.vehicleSpeed.setText(name);
	}

	public void setVehicleDetails(String vehicleDetails) {
		this.vehicleDetails.setText(vehicleDetails);
	}

	public void setVehicleTime(long timestamp) {
		// Zero hides the time; otherwise it is shown only when TimeUtils.isOlderThan reports the
		// timestamp older than 15, and recent updates stay hidden.
		if (timestamp == 0) {
			vehicleTime.setVisibility(View.GONE);
		} else if (TimeUtils.isOlderThan(timestamp, 15)) {
			vehicleTime.setVisibility(View.VISIBLE);
			String time = TimeUtils.smartDateFormat(getContext(), timestamp);
			// The text is built from a fixed prefix and TimeUtils.smartDateFormat, so the shown
			// format depends on that helper.
			vehicleTime.setText("Aktualizacja: " + time);
		} else {
			vehicleTime.setVisibility(View.GONE);
		}
	}

	public void setVehicleIcon(int icon) {
		this.vehicleIcon.setImageResource(icon);
	}

	public void setVehicleBitmapIcon(Bitmap icon) {
		this.vehicleIcon.setImageBitmap(icon);
	}

	public void setEngineEnabled(final boolean enabled) {
		if (enabled) {
			// Engine state is shown through the row icon, replacing any bitmap or resource set
			// earlier.
			this.vehicleIcon.setImageResource(R.drawable.icon_engine_on_small);
		} else {
			this.vehicleIcon.setImageResource(R.drawable.icon_engine_off_small);
		}
	}
}
