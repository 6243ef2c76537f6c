/*
 * Flattens category sections into list positions, where each section takes one header row followed
 * by one row per vehicle. getCount, getItem, getItemViewType and getView walk the displayed
 * sections the same way, subtracting each section's row count until the position falls inside one.
 * originalValues keeps every added section, while sectionsToDisplay is what the list shows and is
 * replaced by each filter result. A shared lock and the modified flag let publishResults discard a
 * result whose snapshot went stale and filter again. Ticking a vehicle row stores the choice on
 * the vehicle and in the session preferences.
 */
package pl.valsaro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.tools.HttpCachedBitmapDownloader;
import pl.valsaro.utils.AbstractCachedResourceDownloader;
import pl.valsaro.view.CategoryHeaderListRow;
import pl.valsaro.view.ObservedListRow;

public class SectionListAdapter extends BaseAdapter implements Filterable {

    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_SECTION_ITEM = 1;
    private final Context context;

    /**
     * Set whenever the originals change and cleared when the filter takes its snapshot, both under
     * the lock, so publishResults can tell that a result is stale.
     */
    private boolean orginalValuesModified;
    private SectionListFilter filter;

    private final List<Section> originalValues;
    private List<Section> sectionsToDisplay;
    private final HttpCachedBitmapDownloader downloader;

    /**
     * Pairs a category with its vehicles; the items list is stored as passed in, so the caller's
     * list backs the rows.
     */
    private static class Section {
        private final Category category;
        private final List<LocalVehicle> items;

        public Section(Category category, List<LocalVehicle> items) {
            this.category = category;
            this.items = items;
        }
    }

     public SectionListAdapter(Context context) {
        this.context = context;
        this.originalValues = new LinkedList<Section>();
        this.sectionsToDisplay = new LinkedList<Section>(originalValues);
        downloader = FinderApplication.Tools.getResourceCache();
    }

    /**
     * Appends to both lists but does not notify, so the list only redraws after
     * notifyDataSetChanged is called. Setting the flag makes a filter already in progress start
     * again.
     */
    public void addSection(Category category, List<LocalVehicle> items){
        Section section = new Section(category, items);
        synchronized (lock) {
            orginalValuesModified = true;
            originalValues.add(section);
        }
        sectionsToDisplay.add(section);
    }

    /**
     * Field initialisers run before the constructor body, so the lock exists before any method
     * uses it.
     */
    private final Object lock = new Object();

    public void clear(){
        synchronized (lock) {
            orginalValuesModified = true;
            originalValues.clear();
        }
        sectionsToDisplay.clear();
    }

    /**
     * Example: sections holding 2 and 0 vehicles give 3 + 1 = 4 rows, because an empty section
     * still shows its header.
     */
    public int getCount() {
        int count = 0;
        for (Section section: sectionsToDisplay)
            count += section.items.size() + 1; //the +1 takes into account the section header

       return count;
    }

    /**
     * Returns the Section for a header row and the LocalVehicle for an item row. Example with
     * sections of 2 and 3 vehicles: position 4 is not below 3, so it drops to 1 in the second
     * section and yields that section's vehicle at index 0. Positions past the end give null.
     */
    public Object getItem(int position) {
        for (Section section: sectionsToDisplay) {
            if (position == 0)
                return section; //if the position is the postion of the header, return the corresponding section.

            int size = section.items.size() + 1; //+1 takes into account the header.
            if (position < size) //the requested position is in this current section
                return section.items.get(position - 1); //-1 takes into account the row is a header.

            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section: sectionsToDisplay) {
            if (position == 0)
                return TYPE_SECTION_HEADER;
            int size = section.items.size() + 1;
            if (position < size)
                return TYPE_SECTION_ITEM;
            position -= size;
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Section section: sectionsToDisplay) {
            if (position == 0)
                return getHeaderView(section.category, sectionIndex, convertView, parent);
            int size = section.items.size() + 1; //adds one to take into account header

            if (position < size)
                return getItemView(section.items.get(position - 1), convertView, parent); //-1 because of header

            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new SectionListFilter();
        }
        return filter;
    }

    protected View getHeaderView(Category category, int sectionIndex,
                                 View convertView, final ViewGroup parent) {

        final CategoryHeaderListRow row;

        // The cast holds because getItemViewType keeps header rows and item rows in separate
        // recycling pools.
        if(convertView==null)
            row = new CategoryHeaderListRow(context);
        else
            row = (CategoryHeaderListRow) convertView;

        row.setHeaderText(category.getName());
        setHeaderIcon(category, row);

        return row;
    }

    /**
     * The icon is cleared and the row tagged with the URL first, so a recycled row never keeps the
     * previous category's icon. A cached bitmap is set at once; otherwise it is fetched
     * asynchronously. A null or empty URL leaves the header without an icon.
     */
    private void setHeaderIcon(Category category, final CategoryHeaderListRow row) {
        final String iconUrl = category.getIconUrl();
        row.setIcon(null);
        row.setTag(iconUrl);
        if(!TextUtils.isEmpty(iconUrl)){
            Bitmap icon = downloader.getResourceSync(iconUrl);
            if(icon==null){
                downloader.getResourceAsync(iconUrl, new AbstractCachedResourceDownloader.ResourceReadyCallback<String, Bitmap>() {
                    @Override
                    public void onResourceReady(String key, Bitmap resource) {
                        // A row recycled for another category meanwhile keeps its own icon.
                        if (iconUrl.equals(row.getTag())) {
                            row.setIcon(resource);
                        }
                    }
                });
            }
            else{
                row.setIcon(icon);
            }
        }
    }

    protected View getItemView(final LocalVehicle item, View convertView, ViewGroup parent) {

        final ObservedListRow row;
        if(convertView==null)
            row = new ObservedListRow(context);
        else
            row = (ObservedListRow) convertView;

        row.setVehicleName(item.getName());
        row.setVehicleDetails(item.getSubName());
        // The listener is replaced before setChecked so that, on a recycled row, any change event
        // is handled with this vehicle instead of the one the row showed before.
        row.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.setSelected(isChecked);
                FinderApplication.Tools.getSessionController().getPreferences()
                        .changeObservedObjectId(item.getId(),isChecked);
            }


        });
        row.getCheckbox().setChecked(item.isSelected());


        return row;
    }

    /**
     * Affects only vehicles in the sections currently shown, so with a filter active just the
     * matching vehicles change. Each change is saved to the preferences, and then the rows redraw.
     */
    public void selectAllFiltered(boolean selected) {
        for (Section section : sectionsToDisplay)
            for (LocalVehicle vehicle : section.items) {
                    vehicle.setSelected(selected);
                    FinderApplication.Tools.getSessionController().getPreferences()
                            .changeObservedObjectId(vehicle.getId(), selected);
            }

         notifyDataSetChanged();
    }


    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    class SectionListFilter extends Filter {

        private CharSequence prefix;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            this.prefix = constraint;
            FilterResults results = new FilterResults();

            List<Section> valuesToFilter;
            // The copy is taken and the flag cleared together under the lock, so any later
            // addSection or clear marks this snapshot as stale.
            synchronized (lock) {
                orginalValuesModified = false;
                valuesToFilter = new ArrayList<Section>(originalValues);
            }

            if (constraint == null || (constraint.length() == 0)) {
                results.values = valuesToFilter;
                results.count = valuesToFilter.size();
            } else
                filterItems(constraint , results , valuesToFilter);

            return results;
        }

        /**
         * Keeps vehicles whose name contains the constraint anywhere, ignoring case, so "ab"
         * matches "CAB 12"; vehicles with a null name never match. Sections with no match are
         * dropped, and the rest are rebuilt as new Section objects, leaving the originals
         * untouched.
         */
        private void filterItems(CharSequence constraint , FilterResults results , List<Section> valuesToFilter) {

            String prefixString = constraint.toString().toLowerCase();

            final int count = valuesToFilter.size();
            final List<Section> filteredTypes = new ArrayList<Section>(count);
            List<LocalVehicle> vehicles;
            for (int i = 0; i < count; i++) {

                Section section = valuesToFilter.get(i);
                vehicles = new ArrayList<LocalVehicle>();

                for (LocalVehicle vehicle : section.items) {
                    if(vehicle.getName()!=null && vehicle.getName().toLowerCase().contains(prefixString))
                                vehicles.add(vehicle);
                }

                if (!vehicles.isEmpty())
                    filteredTypes.add(new Section(section.category, vehicles));

            }

            results.values = filteredTypes;
            results.count = filteredTypes.size();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (lock) {
                // The originals changed after the snapshot was taken, so filtering starts again
                // with the saved constraint and this result is not shown.
                if (orginalValuesModified) {
                    filter.filter(prefix);
                    return;
                }
            }
            // The filtered list becomes the display list, and getCount and the other lookups read
            // it from now on.
            sectionsToDisplay = (List<Section>) results.values;

            // An empty result invalidates the data set instead of just reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
