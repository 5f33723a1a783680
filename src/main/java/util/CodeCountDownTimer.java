/*
 * Counts down to re-enable a button. onTick runs every countDownInterval until millisInFuture has
 * passed, then onFinish runs once. The view and its text are captured at construction, so text set
 * on the view later is replaced when the timer ends.
 */
package util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * SMS-code countdown: while it runs the view is disabled and, when it is a TextView, shows the
 * seconds left ("59s"); when it ends the view is enabled again with its original text.
 */
public class CodeCountDownTimer extends CountDownTimer {

    private final View view;
    /** The text the view had when the timer was made, restored by onFinish. */
    private final CharSequence originalText;

    public CodeCountDownTimer(View view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        // A view that is not a TextView, or a null view, leaves originalText null; onFinish only
        // writes text back to TextViews, so that null is never shown.
        this.originalText = view instanceof TextView ? ((TextView) view).getText() : null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null view turns every tick into a no-op instead of failing.
        if (view == null) return;
        // The view is disabled again on each tick, so enabling it elsewhere lasts only until the
        // next tick.
        view.setEnabled(false);
        if (view instanceof TextView) {
            // Rounded up, so the first tick of a 60 s timer shows 60s and the last one 1s.
            ((TextView) view).setText((millisUntilFinished + 999) / 1000 + "s");
        }
    }

    @Override
    public void onFinish() {
        if (view == null) return;
        if (view instanceof TextView) {
            ((TextView) view).setText(originalText);
        }
        view.setEnabled(true);
    }
}
