/*
 * Shows a centered confirm dialog with title, message, sure and cancel views, plus an optional
 * check view, inflated from a default or caller-supplied layout. The constructor binds every view
 * field, so the chained setters work only after construction and only on views the layout defines.
 * The static isShowing flag is shared by all instances: show sets it, dismiss clears it, so it
 * reflects the most recent show or dismiss of any such dialog. The sure and cancel buttons run the
 * caller's listener and then close the dialog, while the check view leaves it open.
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
import android.widget.TextView;

import com.vd.mediaz.R;

public class MessageDialog2 extends Dialog {

    private Context context;
    private TextView cancelView;
    private TextView sureView;

    private TextView titleView;
    private TextView messageView;
    private TextView checkView;

    private View contentView;
    /**
     * One flag for the whole class, not one per dialog: with two of these dialogs open, dismissing
     * either one clears it.
     */
    public static boolean isShowing = false;

    public MessageDialog2(Context context) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        setupLayout(context, cn.chbx.miliao.R.layout.layout_public_sure_edit_dialog);
    }

    /**
     * A custom layout is bound by the same ids; a missing id leaves its field null, and only
     * hideSureButton and setCheckListener check for that.
     */
    public MessageDialog2(Context context, int layoutResId) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        setupLayout(context, layoutResId);
    }

    private void setupLayout(Context context, int layoutResId) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        View contentView = View.inflate(context, layoutResId, null);
        setContentView(contentView);

        bindViews(contentView);
        // Saved after binding so getContentView can give callers the inflated root for looking up
        // extra views.
        this.contentView = contentView;
    }

    private void bindViews(View contentView) {
        sureView = contentView.findViewById(cn.chbx.miliao.R.id.tvSure);
        cancelView = contentView.findViewById(cn.chbx.miliao.R.id.tvCancel);
        titleView = contentView.findViewById(cn.chbx.miliao.R.id.tvTitle);
        messageView = contentView.findViewById(cn.chbx.miliao.R.id.tvMsg);

        // Optional view; when the layout lacks it, checkView is null and setCheckListener changes
        // nothing.
        checkView = contentView.findViewById(io.rong.sight.R.id.tvCheck);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.alpha = 1.0f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.anim_popup_scale);
        }
    }

    @Override
    public void dismiss() {
        // Only dismiss while the owning activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
        // Cleared even when super.dismiss is skipped for a destroyed activity, so the flag does
        // not stay true after that activity is gone.
        isShowing = false;
    }

    @Override
    public void show() {
        // Set before the window is added, so code that runs during super.show already sees the
        // flag as true.
        isShowing = true;
        super.show();
    }

    public View getContentView() {
        return contentView;
    }

    public MessageDialog2 hideSureButton() {
        if (sureView != null) {
            sureView.setVisibility(View.GONE);
        }
        return this;
    }

    public MessageDialog2 setCancelButton(String buttonText, View.OnClickListener clickListener) {
        // An empty or null text keeps the label from the layout, but the click listener is
        // replaced either way.
        if (!TextUtils.isEmpty(buttonText)) {
            cancelView.setText(buttonText);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // Runs after the caller's listener, so that listener still sees the dialog in its
                // open state.
                dismiss();
            }
        });
        return this;
    }

    public MessageDialog2 setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    /**
     * Reveals the check view only once a listener is attached; a null listener makes it visible
     * but inert, and unlike the buttons a click here never dismisses.
     */
    public MessageDialog2 setCheckListener(View.OnClickListener clickListener) {
        if (checkView != null) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
        }
        return this;
    }


    public MessageDialog2 setMessage(String text) {
        messageView.setText(text);
        return this;
    }

    public MessageDialog2 setSureButton(String buttonText, View.OnClickListener clickListener) {
        // Same rule as the cancel button: an empty text keeps the layout label, and each call
        // replaces the previous listener.
        if (!TextUtils.isEmpty(buttonText)) {
            sureView.setText(buttonText);
        }
        sureView.setOnClickListener(new View.OnClickListener() {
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

}
