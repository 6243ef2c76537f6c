/*
 * Row with a column name and a checkbox, inflated from the system inflater so any Context works;
 * no custom fonts are applied.
 */
package pl.valsaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.proauto.R;

/**
 * Row on column selector list.
 */
public class ColumnSelectorListRow extends LinearLayout {
	private final TextView detailName;
	private final CheckBox checkbox;

	public ColumnSelectorListRow(Context context) {
		// Chains to the attribute constructor with null attrs, which is also the constructor XML
		// inflation calls.
		this(context, null);
	}

	public ColumnSelectorListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.column_selector_row, this, true);
		detailName = (TextView) findViewById(R.id.column_selector_row_name);
		checkbox = (CheckBox) findViewById(R.id.column_selector_row_checkbox);
	}

	public void setColumnName(String name) {
		detailName.setText(name);
	}
	
	public boolean isChecked() {
		return checkbox.isChecked();
	}

	/**
	 * Exposes the checkbox so callers can attach listeners or set its state; isChecked only reads
	 * it.
	 */
	public CheckBox getCheckbox() {
		return checkbox;
	}

}
