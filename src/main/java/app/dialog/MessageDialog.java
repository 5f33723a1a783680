/*
 * Wraps a caller-supplied layout in a centered, full-width dialog whose title, message and two
 * buttons are found by fixed ids. The title, message and button views may be absent from the
 * layout, since each setter checks for null. Callers chain setTitle, setMessage and the button
 * setters after construction, and every button path runs its listener and then dismiss. Dismiss
 * reports the do-not-tip-today toggle's selected state to EventTracker before deciding whether the
 * window can be closed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vd.mediaz.R;
import app.tracker.EventTracker;

public class MessageDialog extends Dialog {

    /**
     * Kept so dismiss can check whether an Activity context has been destroyed; any other context
     * type always allows closing.
     */
    private Context context;
    private View sureButton, cancelButton;
    private TextView titleView, messageView, doNotTipsToday;

    public MessageDialog(Context context, int layout) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        setupDialog(context, layout);
    }

    private void setupDialog(Context context, int layout) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(context, layout, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        cancelButton = view.findViewById(cn.chbx.miliao.R.id.tvCancel);
        sureButton = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        titleView = view.findViewById(cn.chbx.miliao.R.id.tvTitle);
        messageView = view.findViewById(cn.chbx.miliao.R.id.tvMsg);
        doNotTipsToday = view.findViewById(cn.chbx.miliao.R.id.tvDoNotTipsToday);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.alpha = 1.0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_popup_scale);
        }
        // Installs the default cancel behaviour, so the cancel view closes the dialog even if the
        // caller never calls setCancelButton.
        setCancelButton(null);
        doNotTipsToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the toggle's only record of the user's choice, and dismiss
                // reads it later.
                doNotTipsToday.setSelected(!doNotTipsToday.isSelected());
            }
        });
    }

    @Override
    public void dismiss() {
        // Tracking runs on every dismiss call while the toggle is selected, before and regardless
        // of the destroyed-activity check below, so dismissing twice reports twice.
        if (doNotTipsToday.isSelected()) {
            EventTracker.trackNoTipsToday();
        }
        // The dialog closes unless its Activity context is destroyed.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * Replaces the default handler set during binding, and passing null restores plain
     * close-on-click. Returns this unchanged when the layout has no cancel view.
     */
    public MessageDialog setCancelButton(final View.OnClickListener clickListener) {
        if (cancelButton == null) return this;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public MessageDialog setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public MessageDialog setSureButton(final View.OnClickListener clickListener) {
        if (sureButton == null) return this;
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public MessageDialog setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }
}
