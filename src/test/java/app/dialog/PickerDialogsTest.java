/*
 * Robolectric tests of the fee picker and the month picker on a plain Activity, advancing the main
 * looper by hand. The fee test scrolls the price list and lets the snap settle. It then checks
 * which row sits exactly in the middle and what confirm passes on. The month test moves the year
 * wheel and checks how the month range follows it and what confirm reports.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FeeV2Entity.DataBean.MsgPriceConfigBean.Prices;
import com.example.moliao.widget.MyScrollPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The fee picker (snapping price wheel) and the month picker dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Confirm before a pick: choose-error; a scroll snaps a price to the middle; confirm passes it and closes. */
    @Test
    public void feePickerSnapsAndConfirmsPrice() {
        // Lenient JSON with five prices; only the first has status:true, and its charm is 0.
        List<Prices> prices = ServerDialogsTest.list("[{price:10,charm:0,status:true},{price:20,charm:2},"
                + "{price:50,charm:5},{price:100,charm:10},{price:200,charm:20}]", Prices.class);
        List<Prices> picked = new ArrayList<>();
        FeePickerDialog d = new FeePickerDialog(activity, prices).setConfirmListener(picked::add);
        // show idles the looper, so the list is laid out before rows are measured.
        show(d);
        View sure = d.findViewById(R.id.tvSure);
        // Nothing is chosen yet, so confirm only shows the toast and the listener list stays
        // empty; show is called again before scrolling.
        sure.performClick();
        assertEquals(activity.getString(R.string.aml_str_choose_err), ShadowToast.getTextOfLatestToast());
        assertTrue(picked.isEmpty());
        show(d);
        MyScrollPicker<?> picker = d.findViewById(R.id.feePicker);
        // The row height comes from the first laid-out child; the scroll below relies on all rows
        // having this height.
        int row = picker.getChildAt(0).getHeight();
        // Scrolls 2⅓ rows; the snap settles on the nearest row, two rows down, which moves the 50
        // price to the middle.
        picker.smoothScrollBy(0, 2 * row + row / 3);
        // Three seconds of looper time let the scroll and snap animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Positions 2 to 6 hold the five prices, so position 4 is the third price, 50, and two
        // rows come before the first price.
        View middle = picker.findViewHolderForAdapterPosition(4).itemView;
        // Exactly centered: the row's midpoint equals half the list height.
        assertEquals(picker.getHeight() / 2, (middle.getTop() + middle.getBottom()) / 2);
        assertEquals(activity.getString(R.string.aml_str_format_diamond, 50), text(middle, R.id.tvName));
        assertEquals(activity.getString(R.string.aml_str_format_charm, 5), text(middle, R.id.tvStatus));
        View first = picker.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(activity.getString(R.string.aml_str_format_diamond, 10), text(first, R.id.tvName));
        // The first price, with charm 0 and status true, shows an empty status text.
        assertEquals("", text(first, R.id.tvStatus));
        // Confirm now passes the centered price once and closes the dialog.
        sure.performClick();
        assertEquals(1, picked.size());
        assertEquals(50, picked.get(0).getPrice());
        assertFalse(d.isShowing());
    }

    /** Years 2021..now; months up to now in this year, 12 in others; sure reports yyyy-MM zero-padded. */
    @Test
    public void monthPickerLimitsAndReports() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        List<String> dates = new ArrayList<>();
        MonthPickerDialog d = new MonthPickerDialog(activity, dates::add);
        show(d);
        NumberPicker years = d.findViewById(R.id.number_picker_year);
        NumberPicker months = d.findViewById(R.id.number_picker_month);
        assertEquals(2021, years.getMinValue());
        assertEquals(year, years.getMaxValue());
        assertEquals(year, years.getValue());
        assertEquals(month, months.getMaxValue());
        assertEquals(month, months.getValue());
        // In an earlier year all 12 months are allowed.
        pickYear(d, years, year - 1);
        assertEquals(12, months.getMaxValue());
        // Month 12 is picked in the past year; switching back to the current year must clamp it to
        // the current month.
        months.setValue(12);
        pickYear(d, years, year);
        assertEquals(month, months.getMaxValue());
        assertEquals(month, months.getValue());
        pickYear(d, years, year - 1);
        months.setValue(3);
        d.findViewById(R.id.tvSure).performClick();
        // The month is zero-padded, so March reports as yyyy-03.
        assertEquals(List.of((year - 1) + "-03"), dates);
        assertFalse(d.isShowing());
    }

    private static void pickYear(MonthPickerDialog d, NumberPicker years, int value) {
        // The old value is read first, so onValueChange gets the real previous year, just as a
        // user scroll would report it.
        int old = years.getValue();
        years.setValue(value);
        // Called by hand because NumberPicker.setValue doesn't notify the value-change listener.
        d.onValueChange(years, old, value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void show(android.app.Dialog d) {
        d.show();
        // Runs pending main-looper work, so the dialog's views are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
