/*
 * Feeds synthetic MotionEvents to a GestureRecognizer and records what its gestures report, as
 * strings in one list. A gesture listener logs pinches with their factor, centre and completion,
 * and logs any other gesture by class name. A scroll gesture can also log its moves directly. Each
 * test then compares the whole list with the expected order of reports.
 */
package pl.valsaro.map.gestures;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Gestures recognized from the touch events a TiledMapView hands to its GestureRecognizer. */
@RunWith(RobolectricTestRunner.class)
public class GestureRecognizerTest {

    private static final int DOWN = MotionEvent.ACTION_DOWN;
    private static final int MOVE = MotionEvent.ACTION_MOVE;
    private static final int UP = MotionEvent.ACTION_UP;
    /**
     * The pointer index goes into the action's index bits, so the event means that pointer 1 went
     * down. SECOND_UP below is built the same way for pointer 1 going up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    private final GestureRecognizer recognizer = new GestureRecognizer();
    private final List<String> heard = new ArrayList<>();

    {
        recognizer.setDomainSize(0, 100, 320, 457);
        // Pinches are logged with their factor to two decimals, their centre in whole pixels and "
        // done" once completed, so the expected strings pin down all of these.
        recognizer.addListener(gesture -> {
            if (gesture instanceof PinchGesture) {
                PinchGesture pinch = (PinchGesture) gesture;
                heard.add(String.format("pinch %.2f %d,%d%s", pinch.getPinch(), pinch.getPinchCenter().x,
                        pinch.getPinchCenter().y, pinch.isCompleted() ? " done" : ""));
            } else {
                heard.add(gesture.getClass().getSimpleName());
            }
        });
    }

    /** An event ms after the gesture began, with pointers 0, 1 at x0, y0, x1, y1. */
    private void send(int ms, int action, float... xy) {
        // The varargs hold x, y pairs, one pair per pointer, so one or two pointers can be sent.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Every event shares the down time 1000 and its event time is offset by ms. The id array
        // always holds 0 and 1, and only the first coords.length ids are used.
        recognizer.onTouchEvent(MotionEvent.obtain(1000, 1000 + ms, action, coords.length, new int[] {0, 1},
                coords, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void movesPanInWholePixelsPerPointerAndTwoFingersPinchFromTheirStartDistance() {
        recognizer.addGesture(new ScrollGesture((count, id, dx, dy) -> {
            heard.add(count + " " + id + " " + (int) dx + "," + (int) dy);
            return true; // a suppressed move: the next gestures must still get the events
        }));
        recognizer.addGesture(new PinchGesture());
        send(0, DOWN, 100, 100);
        send(10, MOVE, 90.5f, 105);
        // The sum since the down is now -9.75, 5.5, which adds no whole pixel to the -9, 5 already
        // reported, so the expected list shows no report here.
        send(20, MOVE, 90.25f, 105.5f);
        // The sum reaches -10, 6, so this move reports the remaining whole pixels, -1, 1.
        send(30, MOVE, 90, 106);
        // a second finger comes down 100 px away: no jump, then they move apart and together
        send(40, SECOND_DOWN, 90, 106, 190, 106);
        // Each finger moves 50 px outward, the distance grows from 100 to 200, and the centre is
        // (40 + 240) / 2 = 140.
        send(50, MOVE, 40, 106, 240, 106);
        // The distance falls to 50 px and the centre stays at 140, giving pinch -0.25.
        send(60, MOVE, 115, 106, 165, 106);
        // Lifting the second finger ends the pinch, which reports once more with its last factor
        // and the done flag.
        send(70, SECOND_UP, 115, 106, 165, 106);
        // The remaining finger pans alone again, counting from its last position: 115 to 113 gives
        // -2.
        send(80, MOVE, 113, 106);
        send(90, UP, 113, 106);
        // A new down starts a new gesture, so the next move reports the offset from 100, 100.
        send(100, DOWN, 100, 100);
        send(110, MOVE, 100, 103);
        assertEquals(Arrays.asList("1 0 -9,5", "1 0 -1,1", "2 0 -50,0", "2 1 50,0", "pinch 0.50 140,106",
                "2 0 75,0", "2 1 -75,0", "pinch -0.25 140,106", "pinch -0.25 140,106 done", "1 0 -2,0",
                "1 0 0,3"), heard);
    }

    @Test
    public void aQuickTapOfTwoStillFingersIsAMultitap() {
        recognizer.addGesture(new MultitapGesture());
        send(0, DOWN, 100, 200);
        send(30, SECOND_DOWN, 100, 200, 150, 200);
        // The fingers move by 5, 3 and 2 px, and the expected result treats them as still.
        send(60, MOVE, 105, 203, 148, 200);
        send(90, SECOND_UP, 105, 203, 148, 200);
        send(120, UP, 105, 203);
        assertEquals(Arrays.asList("MultitapGesture"), heard);
        heard.clear();
        // not when a finger moves more than the slop, nor a long press
        send(0, DOWN, 100, 200);
        send(30, SECOND_DOWN, 100, 200, 150, 200);
        // The second finger moves 40 px down, which is too far for a multitap.
        send(60, MOVE, 100, 200, 150, 240);
        send(90, SECOND_UP, 100, 200, 150, 240);
        send(120, UP, 100, 200);
        send(0, DOWN, 100, 200);
        send(30, SECOND_DOWN, 100, 200, 150, 200);
        // Here 970 ms pass between the second finger going down and up, which makes a long press,
        // not a tap.
        send(1000, SECOND_UP, 100, 200, 150, 200);
        send(1010, UP, 100, 200);
        assertTrue(heard.toString(), heard.isEmpty());
    }
}
