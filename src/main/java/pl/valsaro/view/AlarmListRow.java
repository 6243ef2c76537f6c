/*
 * Alarm list row that inflates its layout into itself and sets the app's bold font on the name and
 * its common font on the location.
 */
package pl.valsaro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;

/**
 * Row on alarm list.
 */
public class AlarmListRow extends LinearLayout {
	private final TextView alarmName;
	private final TextView alarmLocation;

	public AlarmListRow(Context context) {
		this(context, null);
	}

	public AlarmListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.alarm_list_row, this, true);
		alarmName = (TextView) findViewById(R.id.alarm_row_name);
		alarmLocation = (TextView) findViewById(R.id.alarm_row_location);
		// Fonts are loaded from assets anew for every row.
		Typeface normalFont = Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceCommon);
		alarmName.setTypeface(Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceBold));
		alarmLocation.setTypeface(normalFont);
	}

	public void setAlarmName(String alarmName) {
		this.alarmName.setText(alarmName);
	}

	public void setAlarmLocation(String alarmLocation) {
		this.alarmLocation.setText(alarmLocation);
	}
}
