/*
 * Lets the user tick and reorder the vehicle columns and stores the choice in the session
 * preferences. onCreate reads the saved CategoryItem list, falling back to
 * Columns.Vehicle.getSettingsColumns when it is null or empty, wraps each entry in a
 * SelectVehicleColumnsItem and binds them to the adapter. Row clicks toggle the row's checkbox and
 * then call saveSelected, which writes each item's selected flag back into its CategoryItem and
 * stores the list in its current order. Drags reorder the items through drop. saveSelected is
 * called only from the row click listener.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.SelectVehicleColumnsItem;
import pl.valsaro.adapters.VehicleColumsSelectorAdapter;
import pl.valsaro.map.gestures.TouchInterceptor;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.net.api.Columns;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.ColumnNameTranslator;
import pl.valsaro.view.ColumnSelectorListRow;

public class VehicleColumnsSelector extends Activity implements TouchInterceptor.DropListener {
	
	private ListView listView;
	private VehicleColumsSelectorAdapter adapter;
	private List<SelectVehicleColumnsItem> items;
	private List<CategoryItem> storedItems;
	/**
	 * Toggles only checkboxes that are enabled, but saves on every click, including rows that are
	 * not ColumnSelectorListRow.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long positionId) {
			if(view instanceof ColumnSelectorListRow) {
				ColumnSelectorListRow row = (ColumnSelectorListRow) view;
				if(row.getCheckbox().isEnabled()) {
					boolean checked = row.getCheckbox().isChecked();
					row.getCheckbox().setChecked(!checked);
				}
			}
			saveSelected();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_column_selection);
		
		listView = (ListView) findViewById(R.id.column_selection_list_view);
		
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		// The layout's list must be a TouchInterceptor; otherwise the cast after this line throws
		// ClassCastException. Drags reach drop through it.
		listView.setOnItemClickListener(onItemClickListener);		
		((TouchInterceptor) listView).setDropListener(this);
		
		findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				logout();
			}
		});
		
		Typeface tf = Typeface.createFromAsset(this.getAssets(), FinderApplication.TypeFaceCommon);
		((Button)findViewById(R.id.logout_button)).setTypeface(tf);
		
		updateSelectedColumnsList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.columns_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.columns_menu_select_all:
			selectAll(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void updateSelectedColumnsList() {
		items = new LinkedList<SelectVehicleColumnsItem>();
		ColumnNameTranslator columnNameTranslator = FinderApplication.Tools.getColumnNameTranslator();

		// Falls back to the settings columns when no saved settings exist or the saved list is
		// empty.
		storedItems = FinderApplication.Tools.getSessionController().getPreferences().getSelectedColumns();
		
		if (storedItems == null || storedItems.isEmpty()) {
			storedItems = Columns.Vehicle.getSettingsColumns();
		}
		
		// Every column starts editable, with its stored selected flag and a reference to its
		// CategoryItem, so saveSelected can write back into that same object.
		for (CategoryItem item : storedItems) {
			SelectVehicleColumnsItem columnSelectorItem = new SelectVehicleColumnsItem();
			columnSelectorItem.setShownName(columnNameTranslator.getHumanReadableName(item.getName()));
			columnSelectorItem.setName(item.getName());
			columnSelectorItem.setEditable(true);
			columnSelectorItem.setSelected(item.isSelected());
			columnSelectorItem.setCategoryItem(item);
			items.add(columnSelectorItem);
		}
		adapter = new VehicleColumsSelectorAdapter(this, items);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Stores columns in the order of items, so a reorder from drop is kept the next time the list
	 * is read. It does nothing until updateSelectedColumnsList has set both lists.
	 */
	private void saveSelected() {
		if (items != null && storedItems != null) {
			LinkedList<CategoryItem> columns = new LinkedList<CategoryItem>();
			for (SelectVehicleColumnsItem columnSelectorItem : items) {
					columnSelectorItem.getCategoryItem().setSelected(columnSelectorItem.isSelected());
					columns.add(columnSelectorItem.getCategoryItem());
			}
			FinderApplication.Tools.getSessionController().getPreferences().setSelectedColumns(columns);
		}
	}

	/**
	 * Sets the flag on every item and redraws; the menu reaches this with true.
	 */
	private void selectAll(boolean selected) {
		if (items != null) {
			for (SelectVehicleColumnsItem item : items) {
				item.setSelected(selected);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void logout() {
		FinderApplication.Tools.doCompleteLogoutWithConfirmation(VehicleColumnsSelector.this);
	}

	@Override
	public void drop(int from, int to) {
		SelectVehicleColumnsItem item = items.remove(from);
		items.add(to, item);
		adapter.notifyDataSetChanged();
	}

}
