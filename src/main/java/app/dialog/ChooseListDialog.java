/*
 * Shows a bottom-anchored picker with two choices and a cancel entry; each choice runs the
 * caller's listener and then closes the dialog. The constructor inflates the layout and wires the
 * cancel entry. Callers then chain setSdCardListener, setCameraListener and, if wanted,
 * showBackLayout before calling show().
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

public class ChooseListDialog extends Dialog {

    private Context context;
    /**
     * This view is optional in the layout; only showBackLayout reads it, and that method checks it
     * for null.
     */
    private View backLayout;
    /**
     * Until their setters are called, these two rows have no click handler, so tapping them
     * neither runs anything nor closes the dialog.
     */
    private TextView sdCardView, cameraView;
    private TextView cancelView;

    /**
     * Initializing views width and position.
     *
     * @param context Use for context.
     */
    public ChooseListDialog(Context context) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(context, cn.chbx.miliao.R.layout.layout_choose_list, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        sdCardView = view.findViewById(cn.chbx.miliao.R.id.tvSDCard);
        cameraView = view.findViewById(io.rong.sight.R.id.tvCamera);
        cancelView = view.findViewById(cn.chbx.miliao.R.id.tvCancel);
        backLayout = view.findViewById(R.id.layoutBack);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.alpha = 1f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        // Cancel is wired here so the dialog can be closed even if the caller sets no listeners.
        // Calling setCancelListener again just installs the same handler again.
        setCancelListener();
    }

    /**
     * The window is closed unless the Activity context is destroyed. This class keeps no
     * showing flag.
     */
    @Override
    public void dismiss() {
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * Set camera listener.
     *
     * @param cameraListener Use for camera.
     * @return ChooseListDialog.
     */
    public ChooseListDialog setCameraListener(final View.OnClickListener cameraListener) {
        // Each call replaces the previous handler. A null listener still leaves a handler that
        // only dismisses.
        cameraView.setOnClickListener(v -> {
            if (cameraListener != null) {
                cameraListener.onClick(cameraView);
            }
            dismiss();
        });
        return this;
    }

    /**
     * Set cancel listener.
     *
     * @return ChooseListDialog.
     */
    public ChooseListDialog setCancelListener() {
        cancelView.setOnClickListener(v -> dismiss());
        return this;
    }

    /**
     * Set sdCard listener.
     *
     * @param sdCardListener Use to sdCard.
     * @return ChooseListDialog.
     */
    public ChooseListDialog setSdCardListener(final View.OnClickListener sdCardListener) {
        sdCardView.setOnClickListener(v -> {
            if (sdCardListener != null) {
                sdCardListener.onClick(sdCardView);
            }
            dismiss();
        });
        return this;
    }
    /**
     * This only makes the view visible; nothing in this class hides it again, so the change lasts
     * for this dialog instance.
     */
    public ChooseListDialog showBackLayout(){
        if (backLayout != null){
            backLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
