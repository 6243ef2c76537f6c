/*
 * Robolectric tests of the trips screen for vehicle 101. They cover a day's rows, the today,
 * yesterday and day-before buttons, the date picker, reloading after recreation, stepping back
 * over a month start, and opening a merged route from a summary row. Every wait goes through
 * waitForDay, which polls until the header details equal the "d MMM" label of the expected day,
 * built from the current clock in the default locale. Rows are read by flattening each adapter
 * view's texts into one " | "-joined string, and assertRow compares only a prefix and a suffix of
 * that string.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.proauto.R;
import stubs.TrackingServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TripsActivityTest extends FinderTestSupport {

    @Test
    public void theVehicleDetailsListTodaysTripsAndTheStopBetweenUnderADaySummary() {
        Activity observed = observedTab(101).get();
        ListView vehicles = (ListView) observed.findViewById(R.id.vehicles_list_view);
        // Row 0 of the observed list leads to the details screen, and its trips button leads to
        // this vehicle's trips.
        vehicles.performItemClick(null, 0, 0);
        Activity details = follow(observed);
        details.findViewById(R.id.details_trips).performClick();
        Activity trips = follow(details);
        // Waiting for today's label before reading rows ensures the list already holds today's
        // data.
        waitForDay(trips, 0);

        assertEquals("Scania R450", text(trips, R.id.trip_header_title));
        List<String> rows = rows(trips);
        assertEquals(4, rows.size());
        // assertRow checks only the start and the end, so whatever lies between "Czas: " and the
        // duration is not compared.
        assertRow(rows.get(0), "Warszawa, ul. Kasprzaka 10 | Legionowo, ul. Zegrzyńska 5 | Czas: ", "3 h. 5 min.  | Dystans: 46.4 km");
        assertRow(rows.get(1), "Warszawa, ul. Kasprzaka 10 - Marki, al. Piłsudskiego 1 | Czas: ", "50 min.  | Dystans: 21.8 km");
        // The third row is the stop between the two trips, and its suffix is the stop's duration.
        assertRow(rows.get(2), "Postój : Marki, al. Piłsudskiego 1 | Czas: ", "1 h. 25 min. ");
        // The engine is on and the day is today: the last trip is under way.
        assertRow(rows.get(3), "W trasie: Marki, al. Piłsudskiego 1 - Legionowo, ul. Zegrzyńska 5 | Czas: ", "Dystans: 24.6 km");
    }

    @Test
    public void yesterdayTheDayBeforeAndTodayLoadThatDay() {
        Activity trips = openTrips();
        trips.findViewById(R.id.trips_yesterday).performClick();
        waitForDay(trips, 1);
        List<String> rows = rows(trips);
        assertEquals(4, rows.size());
        // Not today: no trip is under way.
        assertRow(rows.get(3), "Radom, ul. Żelazna 5 - Warszawa, ul. Kasprzaka 10", "Dystans: 103.9 km");

        trips.findViewById(R.id.trips_day_before_yesterday).performClick();
        waitForDay(trips, 2);
        rows = rows(trips);
        // Two days back has a single trip, so the list shrinks from four rows to one.
        assertEquals(1, rows.size());
        assertRow(rows.get(0), "Warszawa, ul. Kasprzaka 10 - Pruszków, ul. Przejazdowa 2", "Dystans: 14.2 km");

        trips.findViewById(R.id.trips_today).performClick();
        waitForDay(trips, 0);
        assertEquals(4, rows(trips).size());
    }

    @Test
    public void theDatePickerEndsTodayLoadsAPastDayAndAnEmptyDayShowsItsText() {
        Activity trips = openTrips();
        trips.findViewById(R.id.trip_date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Both sides pass through day() with zero days back, so the picker's maximum counts as
        // today by date, whatever time of day it holds.
        assertEquals(day(0, System.currentTimeMillis()), day(0, picker.getDatePicker().getMaxDate()));

        // An offset of -4 moves the picker four days back, so the header should show day(4, now).
        pick(picker, -4);
        waitForDay(trips, 4);
        assertEquals(1, rows(trips).size());
        assertRow(rows(trips).get(0), "Warszawa, ul. Kasprzaka 10 - Łódź, ul. Piotrkowska 100", "Dystans: 134.7 km");

        trips.findViewById(R.id.trip_date_button).performClick();
        pick(picker, -5);
        waitForDay(trips, 5);
        ViewSwitcher switcher = (ViewSwitcher) trips.findViewById(R.id.switcher);
        // On an empty day the switcher shows its text view in place of the list.
        assertEquals("Brak tras w wybranym dniu", ((TextView) switcher.getCurrentView()).getText().toString());
    }

    @Test
    public void aRotationBeforeTheFirstLoadOrAfterAFailedOneLoadsTheDay() {
        signInObserving(101);
        ActivityController<TripsActivity> first = Robolectric.buildActivity(TripsActivity.class,
                TripsActivity.create(app, 101, "Scania R450", true)).setup();
        // Recreating before any wait means the recreated activity itself must start the day's
        // load.
        first.recreate();
        waitForDay(first.get(), 0);
        assertEquals(4, rows(first.get()).size());

        ActivityController<TripsActivity> failed;
        // While the service stub does not answer, the load fails with the connection-error toast;
        // the finally block turns answers back on even if the wait times out.
        TrackingServiceStub.setAnswering(false);
        try {
            failed = Robolectric.buildActivity(TripsActivity.class,
                    TripsActivity.create(app, 101, "Scania R450", true)).setup();
            waitUntil(() -> "Błąd połączenia z serwerem".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TrackingServiceStub.setAnswering(true);
        }
        // After the failed load the header details stay empty, so the day label that appears after
        // recreate comes from a new load.
        assertEquals("", text(failed.get(), R.id.trip_header_details));
        failed.recreate();
        waitForDay(failed.get(), 0);
        assertEquals(4, rows(failed.get()).size());
    }

    @Test
    public void onTheFirstOfAMonthYesterdayIsTheLastDayOfTheMonthBefore() throws Exception {
        Activity trips = openTrips();
        // Today as the screen took it: 1 March 2024.
        set(trips, "currentYear", 2024);
        set(trips, "currentMonth", Calendar.MARCH);
        set(trips, "currentDay", 1);
        trips.findViewById(R.id.trips_yesterday).performClick();
        waitUntil(() -> text(trips, R.id.trip_header_details).equals("29 Feb"));
        trips.findViewById(R.id.trips_day_before_yesterday).performClick();
        waitUntil(() -> text(trips, R.id.trip_header_details).equals("28 Feb"));
    }

    @Test
    public void theSummaryOfBackToBackTripsOpensTheirMergedRoute() {
        Activity trips = openTrips();
        trips.findViewById(R.id.trip_date_button).performClick();
        // Three days back holds back-to-back trips, and row 0 of that day is their summary.
        pick((DatePickerDialog) ShadowDialog.getLatestDialog(), -3);
        waitForDay(trips, 3);
        ((ListView) trips.findViewById(R.id.trips_list)).performItemClick(null, 0, 0);
        Activity route = follow(trips);
        assertEquals("Warszawa, ul. Kasprzaka 10 - Żyrardów, ul. Limanowskiego 2", text(route, R.id.simple_details_bar_title));
        // The suffix is the merged duration and distance; the distance has two decimals here,
        // unlike the list rows.
        assertTrue(text(route, R.id.simple_details_bar_details).endsWith("1 h. 25 min. \nDystans: 47.70 km"));
        // The numbers are two longitude/latitude pairs that the fitted map must take in.
        VehicleRouteActivityTest.waitUntilFitted(route, 20.983, 52.2319, 20.4456, 52.0603);
        // A tap on the end flag, which stands with its bottom-left corner on the point, keeps the
        // trip's summary.
        VehicleRouteActivityTest.tapMarker(route, 8, -8, 20.4456, 52.0603);
        assertEquals("Warszawa, ul. Kasprzaka 10 - Żyrardów, ul. Limanowskiego 2", text(route, R.id.simple_details_bar_title));
    }

    // ---- helpers ----

    private Activity openTrips() {
        // openTrips signs in observing 101, launches the screen for that vehicle and returns once
        // today is loaded.
        signInObserving(101);
        Activity trips = launch(TripsActivity.class, TripsActivity.create(app, 101, "Scania R450", true));
        waitForDay(trips, 0);
        return trips;
    }

    /** Sets the picker to the day `days` from today and confirms it. */
    private static void pick(DatePickerDialog picker, int days) {
        Calendar c = Calendar.getInstance();
        // add() rolls over month and year boundaries; for example, -4 on 2 March 2023 gives 26
        // Feb.
        c.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button confirms the picked date, which leads the screen to load
        // that day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void waitForDay(Activity trips, int daysAgo) {
        // The expected label is recomputed from the clock on every poll.
        waitUntil(() -> text(trips, R.id.trip_header_details).equals(day(daysAgo, System.currentTimeMillis())));
    }

    /** The header's "d MMM" of the day `daysAgo` before the given time. */
    private static String day(int daysAgo, long from) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        // For example, daysAgo 1 from 1 March 2023 gives 28 and the locale's short month name.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.get(Calendar.DAY_OF_MONTH) + " " + c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
    }

    private static void set(Object target, String field, int value) throws Exception {
        // getDeclaredField looks only at fields declared in TripsActivity itself, and setInt needs
        // the field to be an int.
        Field f = TripsActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(target, value);
    }

    private static void assertRow(String row, String start, String end) {
        // The row is passed as the failure message, so a mismatch prints the whole joined text.
        assertTrue(row, row.startsWith(start) && row.endsWith(end));
    }

    /** Each list row's texts, joined with " | ". */
    static List<String> rows(Activity trips) {
        ListView list = (ListView) trips.findViewById(R.id.trips_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh view for every adapter position, so
            // the result includes rows that are off screen.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View v) {
        // A TextView gives its text and any other non-group view gives ""; group children are
        // joined recursively, for example "A", "" and "B" give "A |  | B".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // A separator is added only once b is non-empty, so a leading empty child adds no
            // separator.
            b.append(b.length() > 0 ? " | " : "").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
