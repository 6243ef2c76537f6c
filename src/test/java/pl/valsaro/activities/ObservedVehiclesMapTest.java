package pl.valsaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.MapType;
import pl.valsaro.proauto.R;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map mode of the Observed tab, checked on pictures of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObservedVehiclesMapTest extends FinderTestSupport {

    // colours of the stand-in's tiles and of the marker drawables
    private static final int NORMAL = 0xffeee8d5;
    private static final int SATELLITE = 0xff3b5e3b;
    private static final int MARKER = 0xff2e9e3e;
    private static final int ENGINE_OFF = 0xffc62828;
    private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    private Activity screen;
    private FinderMapView map;
    private long downTime;

    private void openMap(long... vehicleIds) throws Exception {
        screen = observedTab(vehicleIds).get();
        screen.findViewById(R.id.navigation_view_type).performClick();
        map = (FinderMapView) screen.findViewById(R.id.vehicles_map_view);
        waitUntil(() -> map.isShown() && pixel(center(), 0, 0) == NORMAL);
    }

    private int[] at() {
        int[] at = new int[2];
        map.getLocationInWindow(at);
        return at;
    }

    private Point center() {
        return new Point(at()[0] + map.getWidth() / 2, at()[1] + map.getHeight() / 2);
    }

    /** Where a place is on the screen, from the Mercator formulas, the map's level and scroll. */
    private Point onScreen(double lon, double lat) {
        double level = map.getLevel();
        double world = 256 * Math.pow(2, Math.floor(level)) * (1 + level - Math.floor(level));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (lon + 180) / 360 * world;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new Point((int) Math.round(at()[0] + x - map.getScrollX() + map.getWidth() / 2.0),
                (int) Math.round(at()[1] + y - map.getScrollY() + map.getHeight() / 2.0));
    }

    private int pixel(Point p, int dx, int dy) {
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture.getPixel(p.x + dx, p.y + dy);
    }

    /** Markers stand with their bottom-left corner on their place; this is inside a 40 px one. */
    private int marker(Point p) {
        return pixel(p, 10, -20);
    }

    /** A touch event ms after the gesture began, with pointers 0, 1 at x0, y0, x1, y1. */
    private void touch(int ms, int action, float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        downTime = action == ACTION_DOWN ? SystemClock.uptimeMillis() : downTime;
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + ms, action, coords.length,
                new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(Point p) {
        touch(0, ACTION_DOWN, p.x - at()[0], p.y - at()[1]);
        touch(50, ACTION_UP, p.x - at()[0], p.y - at()[1]);
    }

    /** Draws the frames of a zoom animation (300 ms a level) until it ends. */
    private void animate() {
        for (int i = 0; i < 5; i++) {
            pixel(center(), 0, 0);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    private String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAVehicleFillsTheBarWhoseButtonsOpenDetailsAndTrips() throws Exception {
        openMap(104);
        Point volvo = onScreen(20.037, 50.072);
        assertEquals(ENGINE_OFF, marker(volvo));
        View bar = screen.findViewById(R.id.vehicles_map_details_view);
        tap(new Point(volvo.x + 20, volvo.y - 20));
        assertTrue(bar.isShown());
        assertEquals(" Volvo FH16", text(bar, R.id.vehicle_row_name));
        assertEquals("ul. Igołomska, Kraków", text(bar, R.id.vehicle_row_details));
        // its position is 95 minutes old, so the bar tells when it came
        assertTrue(bar.findViewById(R.id.vehicle_row_time).isShown());
        assertTrue(((TextView) bar.findViewById(R.id.vehicle_row_name)).getCompoundDrawables()[0] != null);

        bar.findViewById(R.id.vehicle_details).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), next.getComponent().getClassName());
        bar.findViewById(R.id.vehicle_trips).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(104L, next.getLongExtra(TripsActivity.class.getName() + ".ID_PARAM", -1));
    }

    @Test
    public void tilesAndGroupMarkersWhereTheVehiclesAreAndAGroupTapOpensTheGroup() throws Exception {
        openMap(101, 102, 103, 104, 105);
        // 101-103 near Warsaw and 104-105 near Krakow: a group marker each, at their mean place
        Point warsaw = onScreen(21.0376, 52.2113);
        assertEquals(MARKER, marker(warsaw));
        assertEquals(MARKER, marker(onScreen(20.0508, 50.0295)));
        assertEquals(NORMAL, marker(onScreen(20.5, 51.2)));
        tap(new Point(warsaw.x + 20, warsaw.y - 20));
        View bar = screen.findViewById(R.id.vehicles_map_details_view);
        assertEquals(" Grupa pojazdów: 3", text(bar, R.id.vehicle_row_name));
        assertEquals(View.GONE, bar.findViewById(R.id.vehicle_trips).getVisibility());
        bar.findViewById(R.id.vehicle_details).performClick();
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(3, ((List<?>) group.getSerializableExtra("pl.finder.VEHICLES_PARAMETR")).size());
    }

    @Test
    public void theMapTypeDialogSwitchesTheTilesAndStoresTheType() throws Exception {
        openMap(101, 102, 103, 104, 105);
        assertEquals(0xff1565c0, pixel(new Point(at()[0] + 10, at()[1] + map.getHeight() - 10), 0, 0));
        screen.findViewById(R.id.navigation_map_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MapType.SATTELITE, FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType());
        waitUntil(() -> pixel(center(), 0, 0) == SATELLITE);
        // the blue logo (here_blue) is for the schematic map only: now the white one
        assertEquals(0xffffffff, pixel(new Point(at()[0] + 10, at()[1] + map.getHeight() - 10), 0, 0));
        screen.findViewById(R.id.navigation_map_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // the half transparent yellow hybrid layer over the satellite tile
        waitUntil(() -> (pixel(center(), 0, 0) & 0xff0000) > 0x900000 && pixel(center(), 0, 0) != NORMAL);
    }

    @Test
    public void aTileThatFailsIsAskedForAgainWhenTheMapIsDrawnNotOverAndOver() throws Exception {
        openMap(101, 102, 103, 104, 105);
        String tiles = System.getProperty("finder.tiles.satellite");
        // for a while the satellite server has no tiles
        System.setProperty("finder.tiles.satellite", tiles.replace("/satellite/", "/none/"));
        try {
            screen.findViewById(R.id.navigation_map_type).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            pixel(center(), 0, 0);
            Thread.sleep(1000);
            // with no draw in between, no tile is asked for again
            int failed = ShadowLog.getLogsForTag("AbstractHttpTileRenderer").size();
            Thread.sleep(500);
            assertEquals(failed, ShadowLog.getLogsForTag("AbstractHttpTileRenderer").size());
        } finally {
            System.setProperty("finder.tiles.satellite", tiles);
        }
        // the next draws ask for the tiles again, and they come
        waitUntil(() -> pixel(center(), 0, 0) == SATELLITE);
    }

    @Test
    public void showAllFitsEveryVehicleAgain() throws Exception {
        openMap(101, 102, 103, 104, 105);
        float level = map.getLevel();
        int x = map.getScrollX();
        int y = map.getScrollY();
        map.setLevel(12); // zoomed in, far away
        map.scrollTo(x + 5000, y + 5000);
        screen.findViewById(R.id.navigation_show_all).performClick();
        assertEquals(MARKER, marker(onScreen(21.0376, 52.2113)));
        assertEquals(level, map.getLevel(), 0);
        assertEquals(x, map.getScrollX());
        assertEquals(y, map.getScrollY());
    }

    @Test
    public void theWeatherMenuShowsAndHidesTheCitiesOfTheVisibleBox() throws Exception {
        openMap(101, 102, 103, 104, 105);
        Point lodz = onScreen(19.456, 51.7592);
        assertEquals(NORMAL, pixel(lodz, 0, 0));
        shadowOf(screen).clickMenuItem(R.id.vehicles_menu_weather);
        waitUntil(() -> pixel(lodz, 0, 0) != NORMAL);
        // Gdansk was outside the box asked for; moving the map there asks for a new box
        map.scrollTo(map.getScrollX() - 170, map.getScrollY() - 480);
        waitUntil(() -> pixel(onScreen(18.6466, 54.352), 0, 0) != NORMAL);
        shadowOf(screen).clickMenuItem(R.id.vehicles_menu_weather);
        assertEquals(NORMAL, pixel(onScreen(18.6466, 54.352), 0, 0));
    }

    @Test
    public void locationFixesAreDrawnOnTheMap() throws Exception {
        openMap(101, 102, 103, 104, 105);
        Point lodz = onScreen(19.456, 51.7592);
        assertEquals(NORMAL, pixel(lodz, 0, -12));
        assertEquals(NORMAL, pixel(lodz, -40, -12));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(19.456);
        fix.setLatitude(51.7592);
        // the overlay draws the accuracy divided by the level less 2 as the circle's radius: 60 px
        fix.setAccuracy(60 * (map.getLevel() - 2));
        shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        // the blue location marker stands with its bottom centre on the fix, in its accuracy circle
        assertEquals(0xff1e88e5, pixel(lodz, 0, -12));
        assertTrue(pixel(lodz, -40, -12) != NORMAL);
    }

    @Test
    public void dragPansDoubleTapAndPinchZoomInTwoFingerTapsZoomOut() throws Exception {
        openMap(101, 102, 103, 104, 105);
        int x = map.getScrollX();
        int y = map.getScrollY();
        // drag the Warsaw group by its marker's middle to the middle of the map
        Point warsaw = onScreen(21.0376, 52.2113);
        int fromX = warsaw.x + 20 - at()[0];
        int fromY = warsaw.y - 20 - at()[1];
        int dx = map.getWidth() / 2 - fromX;
        int dy = map.getHeight() / 2 - fromY;
        touch(0, ACTION_DOWN, fromX, fromY);
        touch(100, ACTION_MOVE, fromX + dx / 2, fromY + dy / 2);
        touch(200, ACTION_MOVE, fromX + dx, fromY + dy);
        touch(600, ACTION_MOVE, fromX + dx, fromY + dy);
        touch(700, ACTION_UP, fromX + dx, fromY + dy);
        animate();
        assertEquals(x - dx, map.getScrollX());
        assertEquals(y - dy, map.getScrollY());
        assertEquals(MARKER, marker(new Point(warsaw.x + dx, warsaw.y + dy)));

        // a double tap on the Ford's place zooms in around it: it stays under the finger, and the
        // group falls apart
        Point ford = onScreen(20.983, 52.2319);
        tap(ford);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(ford);
        animate();
        assertEquals(8, map.getLevel(), 0);
        assertEquals(ford.x, onScreen(20.983, 52.2319).x, 2);
        assertEquals(ford.y, onScreen(20.983, 52.2319).y, 2);
        assertEquals(ENGINE_OFF, marker(onScreen(20.983, 52.2319)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // two quick two-finger taps zoom out two levels, around the middle of the map
        x = map.getScrollX();
        y = map.getScrollY();
        for (int i = 0; i < 2; i++) {
            touch(0, ACTION_DOWN, 140, 178);
            touch(30, ACTION_POINTER_DOWN | SECOND, 140, 178, 180, 178);
            touch(60, ACTION_POINTER_UP | SECOND, 140, 178, 180, 178);
            touch(80, ACTION_UP, 140, 178);
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        }
        animate();
        assertEquals(6, map.getLevel(), 0);
        assertEquals(x / 4, map.getScrollX(), 1);
        assertEquals(y / 4, map.getScrollY(), 1);
        assertEquals(MARKER, marker(onScreen(20.983, 52.2319)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // two fingers from 100 to 200 px apart: a level in from where the map is now
        touch(0, ACTION_DOWN, 110, 180);
        touch(50, ACTION_POINTER_DOWN | SECOND, 110, 180, 210, 180);
        touch(150, ACTION_MOVE, 60, 180, 260, 180);
        touch(300, ACTION_POINTER_UP | SECOND, 60, 180, 260, 180);
        touch(350, ACTION_UP, 60, 180);
        assertEquals(7, map.getLevel(), 0.01);
        assertEquals(MARKER, marker(onScreen(20.983, 52.2319)));
    }

    @Test
    public void zoomButtonsZoomWithinTheRenderersLevels() throws Exception {
        openMap(101, 102, 103, 104, 105);
        // a touch on the map shows the zoom buttons, in a window of their own
        tap(center());
        View in = null;
        View out = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            in = in != null ? in : window.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android"));
            out = out != null ? out : window.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android"));
        }
        in.performClick();
        animate();
        assertEquals(8, map.getLevel(), 0);
        while (out.isEnabled()) {
            out.performClick();
            animate();
        }
        assertEquals(3, map.getLevel(), 0);
        out.performClick();
        animate();
        assertEquals(3, map.getLevel(), 0);
        assertTrue(in.isEnabled());
    }
}
