/*
 * Shows a centered privacy consent dialog that the back key and outside touches cannot close, so
 * it ends only through its two buttons. Two links in the body open an in-app web page, with its
 * title and address read from string resources. Callers attach handlers with setSureListener and
 * setCancelButton; each runs the handler and then dismisses.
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

import com.example.moliao.activity.PublicWebViewActivity;
import com.vd.mediaz.R;

import common.AppContext;

public class PrivacyDialog extends Dialog {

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
    public PrivacyDialog(Context context) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // With both flags false, the buttons are the only way out. That holds only after
        // setSureListener and setCancelButton are called, because neither button has a handler
        // before then.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = View.inflate(context, cn.chbx.miliao.R.layout.layout_privacy_dialog, null);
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
        // The lookup goes through the dialog's content, which setContentView has already set, so
        // both link views must exist in this layout. Tapping a link does not dismiss the dialog.
        findViewById(cn.chbx.miliao.R.id.tvAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is started with the dialog's own context, while the strings come from
                // the app-wide context.
                PublicWebViewActivity.start(context,
                        AppContext.getString(cn.chbx.miliao.R.string.aml_str_user_agree),
                        AppContext.getString(cn.chbx.miliao.R.string.aml_url_user_agree));
            }
        });
        findViewById(cn.chbx.miliao.R.id.tvPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicWebViewActivity.start(context,
                        AppContext.getString(cn.chbx.miliao.R.string.aml_str_user_privacy),
                        AppContext.getString(cn.chbx.miliao.R.string.aml_url_user_privacy));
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
     * Set cancel button listener.
     *
     * @param text           text of button.
     * @param cancelListener Use for cancel.
     * @return this dialog.
     */
    public PrivacyDialog setCancelButton(final String text, final View.OnClickListener cancelListener) {
        // A null or empty text keeps whatever label the layout already gives the button.
        if (!TextUtils.isEmpty(text)) {
            cancelView.setText(text);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                // Dismiss follows the caller's handler on every tap, so the handler cannot keep
                // the dialog open.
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
    public PrivacyDialog setSureListener(final View.OnClickListener sureListener) {
        // Calling this again replaces the handler. A null listener still makes the button dismiss.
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
