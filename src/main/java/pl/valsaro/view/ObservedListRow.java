/*
 * Row with a bold name, common-font details text and a checkbox, inflated into itself.
 */
package pl.valsaro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;

public class ObservedListRow extends LinearLayout {
	private final TextView vehicleName;
	private final TextView vehicleDetails;
	private final CheckBox checkbox;
	
	
	public ObservedListRow(Context context) {
		this(context, null);
	}

	public ObservedListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.observed_row, this, true);
		vehicleName = (TextView) findViewById(R.id.observed_row_name);
		vehicleDetails = (TextView) findViewById(R.id.observed_row_details);
		// Both fonts are loaded from assets for each new row.
		vehicleDetails.setTypeface(Typeface.createFromAsset(context.getAssets(),FinderApplication.TypeFaceCommon));
		vehicleName.setTypeface(Typeface.createFromAsset(context.getAssets(),FinderApplication.TypeFaceBold));
		checkbox = (CheckBox) findViewById(R.id.observed_row_checkbox);
		
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName.setText(vehicleName);
	}
	public void setVehicleDetails(String vehicleDetails) {
		this.vehicleDetails.setText(vehicleDetails);
	}
	public boolean isChecked(){
		return checkbox.isChecked();
	}
	/**
	 * Exposes the checkbox so callers can attach listeners or change its state; isChecked only
	 * reads it.
	 */
	public CheckBox getCheckbox(){
		return this.checkbox;
	}
}
