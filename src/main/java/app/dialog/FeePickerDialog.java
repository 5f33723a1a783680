/*
 * Shows a bottom sheet with a scroll picker of message price options, each showing a diamond price
 * and, when non-zero, a charm value. Whichever row the picker reports as selected is stored, and
 * the confirm button passes it to a caller-supplied FeeSelectListener. Both buttons close the
 * dialog. Confirm does nothing until setConfirmListener is called, because no listener is attached
 * to it during construction. dismiss removes the window only while the host activity is alive.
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

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.model.moliao.FeeV2Entity;
import com.example.moliao.widget.MyScrollPicker;
import com.vd.mediaz.R;

import java.util.List;

import app.adapter.ItemAdapter;
import common.AppContext;
import common.ToastHelper;

public class FeePickerDialog extends Dialog {
    private Context context;
    private MyScrollPicker<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices> picker;
    private ItemAdapter<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices> adapter;
    private List<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices> prices;
    private TextView sureButton;
    private TextView cancelButton;

    /**
     * Stays null until the picker reports a selection; confirm checks it before calling the
     * listener.
     */
    private FeeV2Entity.DataBean.MsgPriceConfigBean.Prices selectedPrice;

    public FeePickerDialog(Context context, List<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices> list) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.prices = list;
        initView(context);
    }

    private void initView(Context mContext) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(mContext, cn.chbx.miliao.R.layout.layout_fee_picker_dialog, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        sureButton = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        cancelButton = view.findViewById(cn.chbx.miliao.R.id.tvCancel);
        picker = view.findViewById(cn.chbx.miliao.R.id.feePicker);

        // Anchors the window to the bottom at full width with a slide animation; the defaults are
        // kept if getWindow returns null.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.alpha = 1.0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_dialog_slide);
        }
        // Both need the views found just above, so they must come after the findViewById calls.
        setupCancel();
        setupPicker();
    }

    private void setupPicker() {
        picker.setItems(2, cn.chbx.miliao.R.layout.item_fee_list, prices, new MyScrollPicker.PickerListener<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices>() {
            @Override
            public void onItemSelected(int position) {
                // The position is used directly as an index into the same list given to setItems.
                selectedPrice = prices.get(position);
            }
            @Override
            public void bindItem(View item, FeeV2Entity.DataBean.MsgPriceConfigBean.Prices info) {
                TextView priceTv = item.findViewById(R.id.tvName);
                TextView status = item.findViewById(cn.chbx.miliao.R.id.tvStatus);
                // The price is inserted into a format string; the item's status flag sets the
                // selected state of both text views.
                priceTv.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_diamond, info.getPrice()));
                priceTv.setSelected(info.isStatus());
                // A charm of 0 leaves the status text empty instead of showing a zero value.
                status.setText(info.getCharm() == 0 ? "" : AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_charm, info.getCharm()));
                status.setSelected(info.isStatus());
            }
        });
    }

    private void setupAdapter() {
        if (adapter == null) {
            (adapter = new ItemAdapter<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices>(context, cn.chbx.miliao.R.layout.item_fee_list, prices) {
                @Override
                public void bindView(View item, FeeV2Entity.DataBean.MsgPriceConfigBean.Prices info) {
                    TextView priceTv = item.findViewById(R.id.tvName);
                    TextView status = item.findViewById(cn.chbx.miliao.R.id.tvStatus);
                    priceTv.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_diamond, info.getPrice()));
                    priceTv.setSelected(info.isStatus());
                    status.setText(info.isStatus()?"":AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_charm1, info.getCharm()));
                    status.setVisibility(info.isStatus() ? View.GONE : View.VISIBLE);
                }
            }).setHeaderLayout(cn.chbx.miliao.R.layout.item_fee_list, null);
            adapter.setFooterLayout(cn.chbx.miliao.R.layout.item_fee_list, null);
            picker.setLayoutManager(new LinearLayoutManager(context));
            picker.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        // Only dismiss while the hosting activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * Sets the only click action of the confirm button, replacing any earlier one, and returns
     * this for chaining.
     */
    public FeePickerDialog setConfirmListener(FeeSelectListener listener) {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // With no selection yet, an error toast replaces the callback.
                    if (selectedPrice == null) {
                        ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_choose_err));
                    } else {
                        listener.onSelect(selectedPrice);
                    }
                }
                // Runs in every branch, so the dialog closes whether or not a price was delivered
                // and even when the listener is null.
                dismiss();
            }
        });
        return this;
    }

    /**
     * Called during construction, so the cancel button already dismisses; calling it again only
     * sets the same listener.
     */
    public FeePickerDialog setupCancel() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return this;
    }

    /**
     * Receives the price option that was selected when the user confirmed.
     */
    public interface FeeSelectListener {
        void onSelect(FeeV2Entity.DataBean.MsgPriceConfigBean.Prices info);
    }
}
