/*
 * Turns each alarm into a recycled list row. The row's first line is the event description, and
 * its second line is the formatted timestamp followed by the address. When the host activity is in
 * CHILD_OF_TAB_ACTIVITY or SINGLE_ACTIVITY_ALL_VEHICLES mode, the vehicle name is put in front of
 * the description.
 */
package pl.valsaro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import pl.valsaro.activities.AlarmsActivity;
import pl.valsaro.model.Alarm;
import pl.valsaro.utils.AbstractItemsListAdapted;
import pl.valsaro.utils.TimeUtils;
import pl.valsaro.view.AlarmListRow;

public class AlarmsListAdapter extends AbstractItemsListAdapted<Alarm> {

    private final AlarmsActivity hostActivity;

    public AlarmsListAdapter(AlarmsActivity hostActivity, Context context) {
        super(context);
        this.hostActivity = hostActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmListRow row;
        if(convertView==null){
            row = new AlarmListRow(getContext());
        }
        else{
            // The cast relies on every recycled view handed to this adapter being an AlarmListRow.
            row = (AlarmListRow) convertView;
        }

        Alarm alarm = getItems().get(position);
        StringBuffer label = new StringBuffer();
        // A null vehicle name skips the prefix in every mode; otherwise the label reads like "Van
        // 3 : Engine started".
        if( alarm.getVehicleName()!=null && ( (hostActivity.getMode() == AlarmsActivity.Mode.CHILD_OF_TAB_ACTIVITY) ||
                                              (hostActivity.getMode() == AlarmsActivity.Mode.SINGLE_ACTIVITY_ALL_VEHICLES) )){
            label.append(alarm.getVehicleName());
            label.append(" : ");
        }

        label.append(alarm.getEventDescription());


        row.setAlarmName(label.toString());
        String formatedTime = TimeUtils.smartDateFormat(getContext(), alarm.getTimestamp());
        row.setAlarmLocation(formatedTime+", "+alarm.getAddress());
        return row;
    }

}
