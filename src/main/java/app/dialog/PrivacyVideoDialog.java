/*
 * Shows a centered consent dialog that the back key and outside touches cannot close; once its
 * handlers are set, its two buttons are the only exits. One link opens an in-app web page. The
 * page title is a format string filled with the app name, and the address comes from a string
 * resource. setSureListener and setCancelListener each run the caller's handler and then dismiss.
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

import com.example.moliao.activity.PublicWebViewActivity;
import com.vd.mediaz.R;

import common.AppContext;

public class PrivacyVideoDialog extends Dialog {

    private Context context;
    private TextView sureView;
    private TextView cancelView;
    private TextView titleView;
    private TextView messageView;

    /**
     * Initializing views width and position.
     *
     * @param context Use for context.
     */
    public PrivacyVideoDialog(Context context) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Until the two setters supply handlers, neither button responds, and the user has no way
        // to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = View.inflate(context, cn.chbx.miliao.R.layout.layout_privacy_video_dialog, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        sureView = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        cancelView = view.findViewById(cn.chbx.miliao.R.id.tvCancel);
        titleView = view.findViewById(cn.chbx.miliao.R.id.tvTitle);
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
        // Tapping the link opens the page but leaves this dialog on screen underneath it.
        findViewById(cn.chbx.miliao.R.id.tvPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app name is put into the title format string before the page is started.
                PublicWebViewActivity.start(context,
                        AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_user_voice_rule,
                                AppContext.getString(com.umeng.R.string.app_name)),
                        AppContext.getString(cn.chbx.miliao.R.string.aml_url_voice_rule));
            }
        });
    }

    /**
     * The window is closed unless the Activity context is destroyed.
     */
    @Override
    public void dismiss() {
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * Set cancel listener.
     *
     * @param cancelListener Use for cancel.
     * @return this dialog.
     */
    public PrivacyVideoDialog setCancelListener(final View.OnClickListener cancelListener) {
        // Each call replaces the earlier handler. A null listener gives a button that only
        // dismisses.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                // When the Activity is already destroyed, dismiss does nothing, but the handler
                // above has still run.
                dismiss();
            }
        });
        return this;
    }

    /**
     * Set sure listener.
     *
     * @param sureListener Use for sure.
     * @return this dialog.
     */
    public PrivacyVideoDialog setSureListener(final View.OnClickListener sureListener) {
        // The order is the same as for cancel: the caller's handler first, then dismiss.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }
}
