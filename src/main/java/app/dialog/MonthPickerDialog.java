/*
 * Shows a bottom-anchored, slide-in dialog with year and month pickers limited to months from 2021
 * up to the current month. initPickers sets the ranges for today. onValueChange, registered on
 * both pickers, recomputes the month ceiling whenever either value moves, so a later month can't
 * be chosen in the current year. Confirming formats the choice as a zero-padded year-month string,
 * hands it to the listener and closes; cancelling only closes.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.moliao.widget.MyNumberPicker;
import com.vd.mediaz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MonthPickerDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    /**
     * Looked up in initPickers, which bindViews calls last, after the button handlers are set.
     */
    private MyNumberPicker yearPicker,monthPicker;
    private TextView sureButton, cancelButton;
    private Context context;
    /**
     * Set only by the sure handler, and holds the last confirmed value.
     */
    private String selectedDate;
    private OnDateSelectedListener listener;

    public MonthPickerDialog(Context context, OnDateSelectedListener listener) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.listener = listener;
        initLayout(context);
    }

    private void initLayout(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(context, cn.chbx.miliao.R.layout.layout_month_picker_dialog, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        sureButton = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        cancelButton = view.findViewById(cn.chbx.miliao.R.id.tvCancel);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.alpha = 1.0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

            dialogWindow.setWindowAnimations(R.style.anim_dialog_slide);
        }
        setSureClickListener();
        setCancelClickListener();

        initPickers();
    }

    private void initPickers(){

        // One snapshot of the current time supplies both the year ceiling and the month range, so
        // both reflect the same moment.
        Calendar calendar = Calendar.getInstance();

        yearPicker = findViewById(cn.chbx.miliao.R.id.number_picker_year);
        monthPicker = findViewById(cn.chbx.miliao.R.id.number_picker_month);

        int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(2021);
        yearPicker.setMaxValue(year);
        yearPicker.setValue(year);
        // Non-wrapping, so scrolling past the current year does not jump back to 2021.
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        // Calendar.MONTH is zero-based, so adding 1 maps it to 1–12. With a zero-based index of 2,
        // the picker allows 1 to 3 and opens on 3.
        monthPicker.setMaxValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setWrapSelectorWheel(false);

        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
    }

    @Override
    public void dismiss() {
        // The dialog closes unless its Activity context is destroyed.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    // 选到今年时，月份最多到当前月
    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

        //选择的日期
        String picked = String.format(Locale.CHINA, "%d-%d", yearPicker.getValue(), monthPicker.getValue());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",Locale.CHINA);
        // The current year and month are read before the try block resets c to the picked month,
        // so they keep describing today.
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);

        try {
            c.setTime(sdf.parse(picked));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int yearValue = yearPicker.getValue();
        int monthValue = monthPicker.getValue();

        // In the current year the ceiling is today's month, and a value beyond it is pulled back.
        // For example, with a zero-based current month of 2, a month of 5 carried over from an
        // earlier year becomes 3. Any earlier year allows all twelve months.
        if (currentYear == yearValue) {
            monthPicker.setMaxValue(currentMonth + 1);
            if (currentMonth < monthValue) {
                monthPicker.setValue(currentMonth + 1);
            }
        } else {
            monthPicker.setMaxValue(12);
        }
    }

    public MonthPickerDialog setCancelClickListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public MonthPickerDialog setSureClickListener() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month 3 becomes "03" after padding, so the listener always gets a yyyy-MM shaped
                // string; two-digit months are left as they are.
                String year = "" + yearPicker.getValue();
                String month = "" + monthPicker.getValue();
                if (month.length() == 1) {
                    month = "0" + month;
                }
                selectedDate = String.format(Locale.CHINA,"%s-%s", year, month);
                // With a null listener, the choice is only recorded in selectedDate and the dialog
                // closes.
                if (listener != null && !TextUtils.isEmpty(selectedDate)) {
                    listener.onDateSelected(selectedDate);
                }
                dismiss();
            }
        });
        return this;
    }

}
