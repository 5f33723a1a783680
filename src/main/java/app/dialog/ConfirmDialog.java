/*
 * Shows a centered confirm dialog whose layout the caller supplies. The title, total, message,
 * cancel and confirm views are looked up by id, and any of them may be missing. Each setter checks
 * that its view exists and otherwise does nothing; either way it returns the dialog for chaining.
 * Both buttons run the caller's listener and then dismiss, which also clears a static showing flag
 * set in show().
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

public class ConfirmDialog extends Dialog {

    /**
     * All instances share this flag, so the latest show() or dismiss() of any ConfirmDialog
     * decides its value.
     */
    public static boolean showing = false;

    private Context context;
    private View cancelView, sureView, contentView;
    private TextView titleView, totalView, messageView;

    /**
     * The window is closed unless the Activity context is destroyed. The showing flag is
     * cleared either way.
     */
    @Override
    public void dismiss() {
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
        showing = false;
    }

    @Override
    public void show() {
        showing = true;
        super.show();
    }

    /**
     * This is the root view inflated from the caller's layout, for reaching views this class does
     * not bind.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Initializing views width and position.
     *
     * @param context Use for context.
     * @param resId   Use to get the layout.
     */
    public ConfirmDialog(Context context, int resId) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        initView(context, resId);
    }

    private void initView(Context context, int resId) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // resId must name a layout. Views it lacks stay null, and the null checks in each setter
        // handle them.
        View view = View.inflate(context, resId, null);
        setContentView(view);
        bindViews(view);
        contentView = view;
    }

    private void bindViews(View view) {
        cancelView = view.findViewById(cn.chbx.miliao.R.id.tvCancel);
        sureView = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        titleView = view.findViewById(cn.chbx.miliao.R.id.tvTitle);
        totalView = view.findViewById(cn.chbx.miliao.R.id.tvTotal);
        messageView = view.findViewById(cn.chbx.miliao.R.id.tvMsg);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.alpha = 1f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.anim_popup_scale);
        }
        // This gives the cancel button a default handler that only dismisses, so the button works
        // even if the caller never sets one.
        setCancelListener(null);
    }

    /**
     * Set cancel listener.
     *
     * @param cancelListener Use for cancel.
     * @return this dialog.
     */
    public ConfirmDialog setCancelListener(final View.OnClickListener cancelListener) {
        if (cancelView == null)
            return this;
        // Calling this again replaces the earlier handler, including the default one installed
        // during construction.
        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * Set sure listener.
     *
     * @param sureListener Use for sure.
     * @return this dialog.
     */
    public ConfirmDialog setSureListener(final View.OnClickListener sureListener) {
        if (sureView == null)
            return this;
        // The listener runs first and dismiss always follows, so a listener cannot keep the dialog
        // open.
        sureView.setOnClickListener(v -> {
            if (sureListener != null) {
                sureListener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * The text goes into the optional total view and is dropped if the layout has none.
     */
    public ConfirmDialog setTotalText(String total) {
        if (totalView != null) {
            totalView.setText(total);
        }
        return this;
    }
}
