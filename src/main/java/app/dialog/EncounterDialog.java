/*
 * Shows a centered dialog listing encounter entries in a three-column grid where the user can mark
 * at most two, then submits the marked ids together with the user id. The caller's list is kept by
 * reference, and each entry's isSelect flag serves as the selection state: row taps flip it and
 * the confirm handler reads it back. The constructor inflates the layout and resolves every view,
 * so the chainable setters can be used right after construction. A successful submission closes
 * the dialog. Closing reports to the event tracker only if the choose toggle is on, and the window
 * is removed only while the host activity is alive.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.model.moliao.EncounterEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.mediaz.R;

import java.util.List;

import app.adapter.ItemAdapter;
import api.ApiClient;
import app.tracker.EventTracker;
import common.AppContext;
import common.ToastHelper;

public class EncounterDialog extends Dialog {
    private Context context;
    /**
     * Same list object the caller passed in, so selection flags set here remain on the caller's
     * entries after the dialog closes.
     */
    private List<EncounterEntity.DataBean> items;
    private RecyclerView recyclerView;
    private TextView sureButton;
    private TextView cancelButton;
    private TextView title;
    private TextView messageView;
    /**
     * Its selected state has no effect while the dialog is open; dismiss reads it to decide
     * whether to report to the event tracker.
     */
    private TextView chooseToggle;
    /**
     * Sent with the submission; if it is null or empty, the confirm button only shows an error
     * toast.
     */
    private String userId;

    public EncounterDialog(Context context, List<EncounterEntity.DataBean> list, String userId) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.items = list;
        this.userId = userId;
        // Every view field is assigned in this call, so applyTitle, applyMessage and the listener
        // setters depend on it having run.
        initView(context);
    }

    private void initView(Context mContext) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(mContext, cn.chbx.miliao.R.layout.layout_encounter_dialog, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        sureButton = view.findViewById(cn.chbx.miliao.R.id.tvSure);
        cancelButton = view.findViewById(cn.chbx.miliao.R.id.tvCancel);
        title = view.findViewById(cn.chbx.miliao.R.id.tvTitle);
        messageView = view.findViewById(cn.chbx.miliao.R.id.tvMsg);
        chooseToggle = view.findViewById(cn.chbx.miliao.R.id.tvChoose);
        recyclerView = view.findViewById(cn.chbx.miliao.R.id.recyclerView);
        // Centers the window at full screen width with a scale animation; getWindow can return
        // null, in which case the defaults are kept.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.alpha = 1.0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_popup_scale);
        }
        // The grid is filled before the buttons are wired, but it does not depend on them.
        setupList();

        // A null listener leaves the cancel button with plain dismiss behaviour.
        setCancelListener(null);
        // A view holds only one click listener, so a caller who later calls setSureListener
        // replaces this submit handler completely.
        setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null || TextUtils.isEmpty(userId)) {
                    ToastHelper.showError();
                    return;
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelect) {
                        builder.append(items.get(i).getEncounterId()).append(" ");
                    }
                }
                // Each marked id is followed by a space, the trailing space is trimmed and the
                // rest become commas: ids 3 and 7 give "3 7 ", then "3 7", then "3,7".
                String selectedEncounterIds = builder.toString().trim().replace(" ", ",");
                if (TextUtils.isEmpty(selectedEncounterIds)) {
                    ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_str_choose_empty));
                    return;
                }
                // Continuing the example, the request receives "[3,7]".
                String newEncounterIds = "[" + selectedEncounterIds + "]";
                ApiClient.request(ApiClient.getService().submitEncounter(newEncounterIds, userId), new ApiClient.ApiCallback<ResultEntity>(true) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity result) {
                        ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_str_talk));
                        // The dialog is closed only from the success callback.
                        EncounterDialog.this.dismiss();
                    }
                });
            }
        });

        chooseToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the visual state; the value is read later in dismiss.
                chooseToggle.setSelected(!chooseToggle.isSelected());
            }
        });
    }

    private void setupList() {
        // With no entries, no adapter is attached and the grid stays empty, while the confirm
        // button still works.
        if (items == null || items.isEmpty()) {
            return;
        }
        ItemAdapter<EncounterEntity.DataBean> adapter = new ItemAdapter<EncounterEntity.DataBean>(context, cn.chbx.miliao.R.layout.item_encounter_list, items) {
            @Override
            public void bindView(View view, EncounterEntity.DataBean info) {
                TextView name = view.findViewById(R.id.tvName);
                name.setSelected(info.isSelect);
                name.setText(info.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Counts marks across the whole list on every tap, so the limit still
                        // holds when entries are marked from different rows.
                        int size = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).isSelect) {
                                size++;
                            }
                        }
                        // No more than two entries may be selected at once
                        if (size >= 2 && !info.isSelect) {
                            ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_str_min_choose));
                            return;
                        }
                        // The flag on the entry and the view's selected state are updated together
                        // so they stay in step. Example: with two entries marked, tapping a third
                        // is refused, while tapping a marked one drops the count to one.
                        info.isSelect = !info.isSelect;
                        name.setSelected(info.isSelect);
                    }
                });
            }
        };
        // Three items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        // The tracker is called before the destroyed-activity check, so it can fire even when the
        // window is left in place.
        if (chooseToggle.isSelected()) {
            EventTracker.onEncounterDismissed();
        }
        // Only dismiss while the hosting activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * Returns this so calls can be chained; the null check covers a layout without the button.
     */
    public EncounterDialog hideSureButton(){
        if (sureButton!=null){
            sureButton.setVisibility(View.GONE);
        }
        return this;
    }

    public EncounterDialog applyMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

    /**
     * The optional listener runs first, then the dialog is dismissed no matter what it does.
     */
    public EncounterDialog setCancelListener(View.OnClickListener cancelListener) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dismiss();
            }
        });
        return this;
    }

    /**
     * The supplied listener is the only action; unlike cancel, this does not dismiss the dialog.
     */
    public EncounterDialog setSureListener(View.OnClickListener sureListener) {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sureListener != null) {
                    sureListener.onClick(view);
                }
            }
        });
        return this;
    }

    public EncounterDialog applyTitle(String t) {
        title.setText(t);
        return this;
    }
}
