/*
 * Shows each column item as a row with a checkbox. Editable items follow the user's taps, which
 * write the new state back into the item. Items that are not editable are shown checked and
 * disabled, and their selected state is left as it is.
 */
package pl.valsaro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import java.util.List;

import pl.valsaro.utils.Validator;
import pl.valsaro.view.ColumnSelectorListRow;

public class VehicleColumsSelectorAdapter extends ArrayAdapter<SelectVehicleColumnsItem> {

    private final Context context;

    public VehicleColumsSelectorAdapter(Context context, List<SelectVehicleColumnsItem> objects
    ) {
        // Resource ids of 0 are passed because getView builds its rows itself instead of inflating
        // a layout.
        super(context, 0, 0, objects);

        Validator.throwIllegalArgumentExceptionIfNull(context, "context");
        Validator.throwIllegalArgumentExceptionIfNull(objects, "objects");

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ColumnSelectorListRow row = (ColumnSelectorListRow)convertView;
        if(convertView==null)
            row = new ColumnSelectorListRow(context);


        final SelectVehicleColumnsItem item = getItem(position);
        row.setColumnName(item.getShownName());
        // The old listener is removed first so that changing the checked state of a recycled row
        // cannot write into the item it showed before.
        row.getCheckbox().setOnCheckedChangeListener(null);
        if(item.isEditable()){
            row.getCheckbox().setEnabled(true);
            row.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    item.setSelected( isChecked);
                }

            });
            row.getCheckbox().setChecked(item.isSelected());
        }
        else{
            row.getCheckbox().setEnabled(false);
            row.getCheckbox().setChecked(true);
        }

        return row;
    }
}
