/*
 * Navigation widget whose only wired view is the menu button, whose clicks go to the listener's
 * onClick. It tracks list or map mode in one flag, starting in map mode; switchView flips it, and
 * switchToMap or switchToList update the flag, ask the listener to show matching buttons, then
 * report the selection. Button methods call the listener without a null check, so setListener must
 * run first.
 */
package pl.valsaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import pl.valsaro.proauto.R;

public class VehiclesNavigationView extends LinearLayout implements View.OnClickListener {
	public interface VehiclesNavigationViewListener {
		abstract public void onSearchSelected();

		abstract public void onAddSelected();

		abstract public void onSortSelected();

		abstract public void onAlignMapToAllItemsSelected();

		abstract public void onMapTypeSelected();

		abstract public void onListSelected();

		abstract public void onMapSelected();

		abstract public void onClick(View v);

		abstract public void hideButtons();

		abstract public void showEmptyListButtons();

		abstract public void showMapButtons();

		abstract public void showListButtons();
	}

	private VehiclesNavigationViewListener listener;
	private ImageButton viewType;
	private ProgressBar loadingSpinner;
	private boolean list;

	public VehiclesNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.vehicles_navigation_widget, this, true);
		findViewById(R.id.navigation_menu).setOnClickListener(this);
		loadingSpinner = (ProgressBar) findViewById(R.id.navigation_progressbar);
		list = false;
	}

	public void setListener(VehiclesNavigationViewListener listener) {
		this.listener = listener;
	}

	public void switchToMap() {
		showMapButtons();
		if (listener != null) {
			// Buttons are switched before onMapSelected fires, so the listener sees the mode flag
			// already updated.
			listener.onMapSelected();
		}
	}

	public void switchToList() {
		showListButtons();
		if (listener != null) {
			listener.onListSelected();
		}
	}

	public void hideButtons() {
		listener.hideButtons();
	}

	public void showEmptyListButtons() {
		listener.showEmptyListButtons();
	}

	public void showMapButtons() {
		list = false;
		listener.showMapButtons();
	}

	public void showListButtons() {
		list = true;
		listener.showListButtons();
	}

	/**
	 * Any state other than list counts as map, including before any switch.
	 */
	public boolean isMap() {
		return !list;
	}

	public boolean isList() {
		return list;
	}

	public void setAlignToPoisButtonVisible(final boolean visible) {
	}

	public void showLoadingSpinner(final boolean show) {
		if (show) {
			// Progress is reset to 0 on each show; hiding uses INVISIBLE, so the spinner keeps its
			// layout space.
			loadingSpinner.setProgress(0);
			loadingSpinner.setVisibility(View.VISIBLE);
		} else {
			loadingSpinner.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	/**
	 * Toggling from map calls switchToList, and from list calls switchToMap, each notifying the
	 * listener.
	 */
	public void switchView() {
		if (list)
			switchToMap();
		else
			switchToList();
	}

}
