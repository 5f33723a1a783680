/*
 * Builds a bottom-anchored, full-width choice list from an inflated layout whose group container
 * receives rows at runtime. Callers append rows and dividers by chaining addItem and addDivider,
 * in the order they should appear, before showing the dialog. Every row click, and the cancel view
 * wired during construction, closes the dialog through the overridden dismiss, which skips closing
 * once the owning activity is destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vd.mediaz.R;

public class ChooseListDialog2 extends Dialog {

    /**
     * Kept so new rows and dividers can be built, and so dismiss can check whether an Activity
     * owns the dialog.
     */
    private Context context;
    private TextView cancelView;
    private LinearLayout groupLayout;

    public ChooseListDialog2(Context context) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The layout needs the tvCancel and layoutGroup ids, because bindViews looks both up right
        // after this inflate and uses them unchecked.
        View contentView = View.inflate(context, cn.chbx.miliao.R.layout.layout_public_choose_list, null);
        setContentView(contentView);

        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        cancelView = contentView.findViewById(cn.chbx.miliao.R.id.tvCancel);
        groupLayout = contentView.findViewById(cn.chbx.miliao.R.id.layoutGroup);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Bottom gravity together with MATCH_PARENT width stretches the list across the lower
            // edge of the screen.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.alpha = 1.0f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // Wired during construction, so a dialog built with no setter calls can still be closed
        // from its cancel view.
        setCancelListener();
    }

    @Override
    public void dismiss() {
        // Only dismiss while the owning activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * getDimension returns pixels as a float and the cast truncates it, so a row height of 49.5 px
     * becomes 49 px; setTextSize(16) is in sp.
     */
    public ChooseListDialog2 addItem(String text, View.OnClickListener clickListener) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.dp_50)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(context.getResources().getColor(R.color.gray_30_base));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed: the row then only closes the dialog.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismiss();
            }
        });

        groupLayout.addView(textView);

        return this;
    }

    public ChooseListDialog2 addDivider() {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.dp_0_5)));
        divider.setBackgroundResource(R.color.gray_cc_base);
        // Rows and dividers share one container, so a divider lands between whatever was added
        // just before and just after it.
        groupLayout.addView(divider);
        return this;
    }

    public ChooseListDialog2 setCancelListener() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

}
