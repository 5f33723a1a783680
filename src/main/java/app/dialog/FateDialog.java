/*
 * Shows a centered dialog with a three-column grid of users, each with an avatar, nickname and
 * checkbox, and sends the user ids of the ticked entries to the server as a JSON array. Each
 * entry's select flag serves as the selection state, written by both the checkbox and an avatar
 * tap. If nothing is ticked, confirming closes the dialog without a request. The requesting flag
 * ignores taps while a submission is pending and is cleared only when it fails. Every dismiss
 * reports to the event tracker, but the window is removed only while the host activity is alive.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.model.moliao.FateEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.mediaz.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ItemAdapter;
import com.google.gson.Gson;
import api.ApiClient;
import app.tracker.EventTracker;
import common.AppContext;
import common.ToastHelper;

public class FateDialog extends Dialog {
    private Context context;
    private List<FateEntity.DataBean> items;
    /**
     * Created on the first setupList call; a later call refreshes it through notifyDataSetChanged
     * instead of rebuilding it.
     */
    private ItemAdapter<FateEntity.DataBean> adapter;
    private RecyclerView fateList;
    private TextView sureButton;
    /**
     * True from the moment a submission is sent until it fails; after a success the dialog closes
     * with it still set.
     */
    private boolean requesting = false;

    public FateDialog(Context context, List<FateEntity.DataBean> list) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.items = list;
        initView(context);
    }

    private void initView(Context mContext) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(mContext, cn.chbx.miliao.R.layout.layout_fate_dialog, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.alpha = 1.0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_popup_scale);
        }
        sureButton = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        fateList = view.findViewById(cn.chbx.miliao.R.id.recyclerView);

        // The list must be built before the confirm handler exists, but both only need the views
        // resolved just above.
        setupList();
        bindSureClick();

        view.findViewById(cn.chbx.miliao.R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setupList() {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (adapter == null) {
            adapter = new ItemAdapter<FateEntity.DataBean>(context, cn.chbx.miliao.R.layout.item_fate_list, items) {
                @Override
                public void bindView(View view, FateEntity.DataBean item) {
                    ImageView portrait = view.findViewById(cn.chbx.miliao.R.id.imgPortrait);
                    TextView name = view.findViewById(R.id.tvName);
                    CheckBox checkbox = view.findViewById(cn.chbx.miliao.R.id.cbSelect);
                    // The avatar is loaded only when a URL is present.
                    if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                        ToastHelper.loadImage(this.context, portrait, item.getAvatarUrl());
                    }
                    name.setText(item.getNickname());

                    // setOnCheckedChangeListener replaces the view's previous listener. Because it
                    // is attached before setChecked, the callback fired by setChecked writes to
                    // this item, and the value it writes is the one the item already holds.
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            item.setSelect(checkbox.isChecked());
                        }
                    });
                    checkbox.setChecked(item.isSelect());
                    // Tapping the avatar flips the item first and then the checkbox. The checkbox
                    // callback writes back the same value, so the two cannot disagree.
                    portrait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.setSelect(!item.isSelect());
                            checkbox.setChecked(item.isSelect());
                        }
                    });
                }
            };
            // Three users per row.
            fateList.setLayoutManager(new GridLayoutManager(context, 3));
            fateList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindSureClick() {
        // Starts out not requesting, since this is called only once, from initView.
        requesting = false;
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing list shows a tip and sends nothing.
                if (items == null || items.isEmpty()) {
                    ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_tip_don_not_worry));
                    return;
                }
                List<String> userIdList = new ArrayList<>();

                // Takes the user id value from each ticked entry, in list order.
                for (int i=0; i< items.size(); i++) {
                    if (items.get(i).isSelect()){
                        userIdList.add(items.get(i).getUserIds());
                    }
                }

                // Ticking nothing counts as declining: a toast is shown and the dialog closes
                // without contacting the server.
                if(userIdList.isEmpty())
                {
                    ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_str_cancel_fate_tip));
                    dismiss();
                    return;
                }
                Gson json = new Gson();
                // Gson serialises the list as a JSON array of strings, for example ids "12" and
                // "34" become ["12","34"].
                String  ids =  json.toJson(userIdList);
                // Ignore repeated taps while a request is in flight
                if (requesting) {
                    ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_tip_don_not_worry));
                    return;
                }
                requesting = true;
                // The flag is set before the request starts, so a second tap during the call
                // reaches the guard above.
                ApiClient.request(ApiClient.getService().submitFate(ids), new ApiClient.ApiCallback<ResultEntity>(true) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity result) {
                        ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_str_fate_success));
                        FateDialog.this.dismiss();
                    }
                    @Override
                    public void onError(String msg) {
                        // Cleared only on failure so the user can retry; on success the dialog
                        // closes instead.
                        requesting = false;
                        ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_str_fate_fails));
                    }
                });
            }
        });
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss call, including the cancel button, the empty-selection path and a
        // successful submit, even if the activity is already destroyed.
        EventTracker.onFateDismissed();
        // Only dismiss while the hosting activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

}
