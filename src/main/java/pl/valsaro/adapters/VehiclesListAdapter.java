/*
 * Shows vehicles as rows with a name, address, device time, speed and engine state, and filters
 * them by text. The full set lives in originalValues under a lock, while the ArrayAdapter's own
 * list holds what is displayed. updateItems replaces both, and the filter rebuilds the displayed
 * list from a copy of the originals. The static SortType picks which column supplies the row name,
 * both here and for any caller of the static helpers.
 */
package pl.valsaro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.valsaro.FinderApplication;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.HttpCachedBitmapDownloader;
import pl.valsaro.utils.AbstractCachedResourceDownloader;
import pl.valsaro.utils.TimeUtils;
import pl.valsaro.view.VehicleListRow;

public final class VehiclesListAdapter extends  ArrayAdapter<Vehicle> implements Filterable {

	/**
	 * Shared by every instance; only the driver and registration sort ids change the name column.
	 */
	public static int SortType = R.id.vehicle_list_sort_nazwa;

    private Map<Long,String> idUrlMapping;

    private VehicleListFilter filter;
    private boolean orginalValuesModified;

    //Do filtrowania wymagamy dwóch list. Jedna wyświetlana (superType adaptera) i druga z wartościami
    //filtrowanymi
    private final List<Vehicle> originalValues;
    private List<Vehicle> vehiclesToDisplay;
    /**
     * Guards originalValues between updateItems and the filter's worker thread.
     */
    private final Object lock = new Object();
    private final HttpCachedBitmapDownloader downloader;

    public VehiclesListAdapter( Context context) {
        super(context, 0);
        downloader = FinderApplication.Tools.getResourceCache();
        this.originalValues = new LinkedList<Vehicle>();
        this.vehiclesToDisplay = new LinkedList<Vehicle>(originalValues);
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new VehicleListFilter();
        }
        return filter;
    }

    /**
     * The cast relies on recycled views for this adapter being VehicleListRow instances. The icon
     * is reset to the same drawable on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VehicleListRow row = null;

        if(convertView==null)
            row = new VehicleListRow(getContext());
        else
            row = (VehicleListRow) convertView;

        Vehicle vehicle = getItem(position);



        row.setVehicleIcon(R.drawable.group_marker);

        row.setVehicleName(getNameRow(vehicle));

        row.setVehicleDetails(getDescriptionRow(vehicle));
        row.setVehicleTime(getTime(vehicle));
        row.setVehicleSpeed(getSpeedRow(getContext(), vehicle));
        row.setEngineEnabled(vehicle.getBoolean("EngineOn"));
		return row;
    }


    /**
     * Example: with SortType set to vehicle_list_sort_kierowca, the row shows DriverName. Any id
     * other than the two handled ones falls back to Name.
     */
    public static String getNameRow(Vehicle vehicle) {
		return  vehicle.getString(
				SortType == R.id.vehicle_list_sort_kierowca ? "DriverName"
						: SortType == R.id.vehicle_list_sort_rejestracja ? "RegistrationPlate"
						: "Name");
    }

    /**
     * Reads the DeviceTime column as text and lets TimeUtils turn it into a long.
     */
    public static long getTime(Vehicle vehicle) {
        return TimeUtils.parseDate( vehicle.getString("DeviceTime") );
    }

    public static String getDescriptionRow(Vehicle vehicle) {
        return vehicle.getAddress();
    }

    public static String getSpeedRow(Context context, Vehicle vehicle) {
        return TimeUtils.getSpeedFormat(context, vehicle.getFloat("Speed"));
    }

    /**
     * The originals are replaced under the lock. Notifications are switched off while the
     * displayed list is rebuilt, so adding N vehicles causes one notifyDataSetChanged instead of
     * one per add, and are then switched back on for later changes.
     */
    public void updateItems(List<Vehicle> newItems) {
        synchronized (lock) {
            originalValues.clear();
            originalValues.addAll(newItems);
        }

        setNotifyOnChange(false);

        clear();
        for (Vehicle vehicle : newItems) {
            add(vehicle);
        }

        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void setIdUrlMapping(Map<Long, String> idUrlMapping) {
        this.idUrlMapping = idUrlMapping;
    }

    @SuppressWarnings("unused")
    private void setItemIcon(Vehicle item, final VehicleListRow row) {
        row.setVehicleBitmapIcon(null);
        if(idUrlMapping != null && idUrlMapping.containsKey(item.getId()))
        {
            final String url = idUrlMapping.get(item.getId());
            if(!TextUtils.isEmpty(url)){
                Bitmap icon = downloader.getResourceSync(url);
                if(icon==null){
                    downloader.getResourceAsync(url, new AbstractCachedResourceDownloader.ResourceReadyCallback<String, Bitmap>() {
                        @Override
                        public void onResourceReady(String key, Bitmap resource) {
                            row.setVehicleBitmapIcon(resource);
                        }
                    });
                }
                else{
                    row.setVehicleBitmapIcon(icon);
                }
            }
        }
    }

    class VehicleListFilter extends Filter {

        private CharSequence prefix;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();



            // A null constraint stays null and is handled like an empty one, showing every
            // vehicle.
            String prefixString = constraint == null ? null : constraint.toString().toLowerCase();
            final ArrayList<Vehicle> list;
            // Filtering works on a copy taken under the lock, so updateItems can change the
            // originals while the loop runs.
            synchronized (lock) {
                list = new ArrayList<Vehicle>(originalValues);
            }

            if (prefixString == null || (prefixString.length() == 0)) {
                results.values = list;
                results.count = list.size();
            } else {
                final ArrayList<Vehicle> nlist = new ArrayList<Vehicle>();
                final int count = list.size();

                for (int i = 0; i < count; i++) {
                    final Vehicle vehicle = list.get(i);
                    // A vehicle is kept when its name or its registration plate contains the text,
                    // ignoring case; for example, "wx" matches the plate "WX 1234".
                    if (isNameMatch(vehicle, prefixString)
                            || isRegistrationPlateMatch(vehicle, prefixString)) {
                        nlist.add(vehicle);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            return results;
        }

        /**
         * hasColumn is checked first, so vehicles without the column are skipped rather than read.
         */
        private boolean isNameMatch(Vehicle vehicle, String prefixString) {
            return vehicle.hasColumn("Name") &&
                    vehicle.getString("Name").toLowerCase().contains(prefixString);
        }

        private boolean isRegistrationPlateMatch(Vehicle vehicle, String prefixString) {
            return vehicle.hasColumn("RegistrationPlate") &&
                    vehicle.getString("RegistrationPlate").toLowerCase().contains(prefixString);
        }

        /**
         * Runs on the UI thread. The clear and each add notify the list, since notifyOnChange is
         * on by default and updateItems turns it back on.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Vehicle> vehicles = (List<Vehicle>)results.values;
            clear();

            for (Vehicle vehicle : vehicles) {
                add(vehicle);
            }
        }
    }
}
