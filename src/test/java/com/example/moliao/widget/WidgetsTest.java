/*
 * Exercises PointLayout and TouchMoveLayout inside a plain activity and lays them out by running
 * the main looper with idle(). selected() reduces a PointLayout to the index of its single
 * selected dot, or to minus the number selected otherwise, so one assertion checks both count and
 * position. touch() sends synthetic MotionEvents straight to the dragged child and idles after
 * each one.
 */
package com.example.moliao.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PointLayout's dots and TouchMoveLayout's draggable child, in a plain Activity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int selected(PointLayout p) {
        int n = 0, at = -1;
        for (int i = 0; i < p.getChildCount(); i++) {
            if (p.getChildAt(i).isSelected()) {
                n++;
                at = i;
            }
        }
        // For example, dot 1 alone selected gives 1, and two dots selected give -2.
        return n == 1 ? at : -n;
    }

    /** n dots, laid out 8 dp wide with 4 dp margins; select leaves exactly one selected; an index out of range changes nothing. */
    @Test
    public void pointLayoutSelectsOneDot() {
        PointLayout p = new PointLayout(activity);
        // A second call replaces the dots rather than adding to them: 4 children, not 6.
        p.setPointNumber(2);
        p.setPointNumber(4);
        assertEquals(4, p.getChildCount());
        assertTrue(p.getChildAt(3) instanceof ImageViewPoint);
        // Selecting 1 after 3 leaves only dot 1 selected; 4 and -1 are out of range for 4 dots and
        // keep it.
        p.select(3);
        p.select(1);
        assertEquals(1, selected(p));
        p.select(4);
        p.select(-1);
        assertEquals(1, selected(p));
        activity.setContentView(p);
        idle();
        float dp = activity.getResources().getDisplayMetrics().density;
        View dot = p.getChildAt(1);
        // Each dot is 8 dp wide, and the gap is dot 0's right margin plus dot 1's left margin; at
        // density 1 that is 8 px wide with an 8 px gap.
        assertEquals(Math.round(8 * dp), dot.getWidth());
        assertEquals(p.getChildAt(0).getRight() + 2 * Math.round(4 * dp), dot.getLeft());
    }

    private static void touch(View v, int action, float rawX, float rawY) {
        // The event is dispatched to the view directly, not through its parent, so no parent
        // offset changes its coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
        idle();
    }

    /** The child starts 10 dp / 30 dp in from the bottom right, drags within the bounds, and a short touch clicks. */
    @Test
    public void touchMoveLayoutDragsChildAndClicks() {
        TouchMoveLayout layout = new TouchMoveLayout(activity);
        View child = new View(activity);
        int[] clicks = {0};
        child.setOnClickListener(v -> clicks[0]++);
        layout.addView(child, new ViewGroup.LayoutParams(50, 60));
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 400));
        idle();
        float dp = activity.getResources().getDisplayMetrics().density;
        // A 50x60 child in a 300x400 layout starts 10 dp from the right and 30 dp from the bottom;
        // at density 1 that is left 240, top 310.
        assertEquals(300 - 50 - Math.round(10 * dp), child.getLeft());
        assertEquals(400 - 60 - Math.round(30 * dp), child.getTop());

        // The move from (100, 100) to (60, 80) is a delta of (-40, -20), and the child moves by
        // the same amount.
        touch(child, MotionEvent.ACTION_DOWN, 100, 100);
        touch(child, MotionEvent.ACTION_MOVE, 60, 80);
        assertEquals(300 - 50 - Math.round(10 * dp) - 40, child.getLeft());
        assertEquals(400 - 60 - Math.round(30 * dp) - 20, child.getTop());
        // A far drag is clamped to the layout: left 0 and top 400-60=340 at the bottom edge; a
        // drag does not click.
        touch(child, MotionEvent.ACTION_MOVE, -900, 900);
        touch(child, MotionEvent.ACTION_UP, -900, 900);
        assertEquals(0, child.getLeft());
        assertEquals(400 - 60, child.getTop());
        assertEquals(0, clicks[0]);

        // A 15 px move still ends in a click, and it also moves the child from left 0 to 15; the
        // top stays clamped at 340.
        touch(child, MotionEvent.ACTION_DOWN, 10, 10);
        touch(child, MotionEvent.ACTION_MOVE, 25, 25);
        touch(child, MotionEvent.ACTION_UP, 25, 25);
        assertEquals(1, clicks[0]);
        assertEquals(15, child.getLeft());
    }
}
