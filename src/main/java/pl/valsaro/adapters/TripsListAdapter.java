/*
 * Lays out a set of trips as list rows. A single trip gives one trip row. With more trips,
 * position 0 is a summary from the first trip's start to the last trip's end with the summed
 * distance, odd positions are trips, and even positions after 0 are stops between neighbouring
 * trips. The driving flag changes only the title of the last trip row.
 */
package pl.valsaro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.model.Trip;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.AbstractItemsListAdapted;
import pl.valsaro.utils.TimeUtils;

public class TripsListAdapter extends AbstractItemsListAdapted<Trip> {

    /**
     * Set by the caller through setIsDriving and read only when titling the last trip.
     */
    private boolean isDriving = false;

    public TripsListAdapter(Context context) {
        super(context);
    }

    /**
     * Example: 3 trips give 6 rows, an empty list gives 0, and a single trip gives 1.
     */
    @Override
    public int getCount() {
        if(super.getCount() == 1)// tylko jeden element
            return 1;
         return super.getCount() * 2;
    }

    public void setIsDriving(boolean drive){
        isDriving = drive;
    }

    public boolean isDriving(){
        return isDriving;
    }

    /**
     * Type 0 is the summary, 1 a trip and 2 a stop, all below the 3 types from getViewTypeCount.
     * Position 0 is type 0 even when it shows the only trip.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return 0;
        else if(position % 2 == 0)
            return 2;
        else
            return 1;
    }

    /**
     * Example with 3 trips (6 rows): 0 is the summary, 1 is trip 0, 2 is the stop between trips 0
     * and 1, 3 is trip 1, 4 is the stop between trips 1 and 2, and 5 is trip 2.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("TripsListAdapter", "position: " + position + " count: " + getCount());
        if(getCount() == 1) // gdy jest tylko jeden
             return  getTripView(position,convertView, parent);
        else if(position == 0 && getCount() >  1)
            return getAlldayView(convertView, parent); // gdy jest więcej niż jeden
        else if(getCount() == 1 || position % 2 != 0)
            return getTripView(position, convertView, parent);
        return getStopView(position,convertView, parent); // gdy jest więcej niż jeden
    }

    /**
     * Inflates a new row on every call and expects at least one trip, since it reads the first and
     * last items.
     */
    private View getAlldayView(View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.trip_list_row_total, parent, false);

        Trip trip1      = getItems().get(0);
        Trip trip2      = getItems().get(getItems().size() - 1);

        float  distance = 0;

        Typeface commonTypeface =  Typeface.createFromAsset(super.getContext().getAssets(),
                FinderApplication.TypeFaceCommon);
        Typeface boldTypeface =  Typeface.createFromAsset(super.getContext().getAssets(),
                FinderApplication.TypeFaceBold);

        TextView from = (TextView) row.findViewById(R.id.trips_list_row_from);
        TextView to = (TextView)   row.findViewById(R.id.trips_list_row_to);
        TextView time = (TextView) row.findViewById(R.id.trips_list_row_time);
        TextView dist = (TextView) row.findViewById(R.id.trips_list_row_distance);

        from.setTypeface(boldTypeface);
        to.setTypeface(boldTypeface);

        time.setTypeface(commonTypeface);
        dist.setTypeface(commonTypeface);

        // The distance is the sum of every trip's length in kilometres.
        for (int a = 0; a<getItems().size(); a++){
             Trip trip =  getItems().get(a);
             distance +=  trip.getLengthKm();
             trip.getEndTime();
             trip.getStartTime();


            if (a < getItems().size() - 1){
                Trip nowTrip = getItems().get(a + 1);
                nowTrip.getStartTime();
                trip.getEndTime();
            }
        }


        from.setText(trip1.getStartAdress());
        to.setText(trip2.getEndAdress());
        // The time range runs from the first trip's start to the last trip's end.
        time.setText(TimeUtils.getTimeRangeFormat(getContext(), trip1.getStartTime(), trip2.getEndTime()));
        dist.setText(TimeUtils.getDistanceFormat(getContext(), distance));

        return row;
    }

    private View getTripView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.trip_list_row, parent, false);

        row.setBackgroundColor(Color.WHITE);

        // Position 1 maps to trip 0 and position 3 to trip 1. The single-trip case calls this with
        // position 0, which also maps to trip 0.
        int ind = position / 2;

        Trip trip = getItems().get(ind);

        Typeface commonTypeface =  Typeface.createFromAsset(super.getContext().getAssets(), FinderApplication.TypeFaceCommon);
        Typeface boldTypeface =  Typeface.createFromAsset(super.getContext().getAssets(), FinderApplication.TypeFaceBold);

        TextView title = (TextView) row.findViewById(R.id.trips_list_row_from_to);
        TextView time = (TextView) row.findViewById(R.id.trips_list_row_time);
        TextView dist = (TextView) row.findViewById(R.id.trips_list_row_distance);

        title.setTypeface(boldTypeface);
        time.setTypeface(commonTypeface);
        dist.setTypeface(commonTypeface);

        // The in-progress text is put in front only when this is the last trip and the driving
        // flag is set.
        if(getItems().size() - 1 == ind && isDriving){
             title.setText( getContext().getText(R.string.trips_is_driving) + trip.getStartAdress()+ " - "+trip.getEndAdress());

        }else
             title.setText(  trip.getStartAdress()+ " - "+trip.getEndAdress());

        time.setText(TimeUtils.getTimeRangeFormat(getContext(), trip.getStartTime(), trip.getEndTime()));
        dist.setText(TimeUtils.getDistanceFormat(getContext(), trip.getLengthKm()));


        return row;
    }

   /**
    * Position p shows the stop between trips p/2 - 1 and p/2. Its place is the earlier trip's end
    * address, and its time runs from that trip's end to the next trip's start. Example: position 4
    * uses trips 1 and 2.
    */
   private View getStopView(int position, View convertView, ViewGroup parent) {

        int ind = position /2;
        Trip trip = getItems().get(ind -1 );
        Trip trip2 = getItems().get(ind);

        LinearLayout row = null;
        // Unlike the other two row kinds, a recycled view is reused here.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = (LinearLayout) inflater.inflate(R.layout.trip_stop_row, parent, false);
        }
        else
            row = (LinearLayout)convertView;

        Typeface commonTypeface =  Typeface.createFromAsset(super.getContext().getAssets(), FinderApplication.TypeFaceCommon);
        Typeface boldTypeface =  Typeface.createFromAsset(super.getContext().getAssets(), FinderApplication.TypeFaceBold);
        TextView address = (TextView) row.findViewById(R.id.trip_row_stop_place);
        TextView time    = (TextView) row.findViewById(R.id.trip_row_stop_time);

        address.setTypeface(boldTypeface);
        time.setTypeface(commonTypeface);

       String name = getContext().getResources().getString(R.string.route_stop)+" : ";
        address.setText(name + trip.getEndAdress());
        time.setText(TimeUtils.getTimeRangeFormat(getContext(), trip.getEndTime(), trip2.getStartTime()));

        return row;
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
