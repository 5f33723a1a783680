/*
 * Shows a centered, full-width prompt with cancel and sure views. The cancel view is wired during
 * construction to close the dialog, and callers attach the sure action with setSureListener, which
 * runs their listener and then closes it. Both close paths use the overridden dismiss, which does
 * nothing once the owning Activity is destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vd.mediaz.R;

public class VipTipDialog extends Dialog {

    private Context context;
    private View cancelView;
    private View sureView;

    public VipTipDialog(Context context) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The layout needs the tvCancel and tvSure ids, because bindViews reads both right away
        // and later calls use them unchecked.
        View contentView = View.inflate(context, cn.chbx.miliao.R.layout.layout_youlike_vip_tip, null);
        setContentView(contentView);

        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        cancelView = contentView.findViewById(cn.chbx.miliao.R.id.tvCancel);
        sureView = contentView.findViewById(cn.chbx.miliao.R.id.tvSure);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.alpha = 1.0f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.anim_popup_scale);
        }

        // Wiring cancel here means the dialog can be closed from its cancel view even if no setter
        // is ever called.
        setCancelListener();
    }

    @Override
    public void dismiss() {
        // Only dismiss while the owning activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    public VipTipDialog setCancelListener() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    /**
     * Until this is called, this class sets no listener on the sure view; passing null makes it
     * simply close the dialog.
     */
    public VipTipDialog setSureListener(View.OnClickListener clickListener) {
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
