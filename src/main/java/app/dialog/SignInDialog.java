/*
 * Shows a seven-slot sign-in reward dialog filled from a server data bean and submits today's
 * sign-in through ApiClient. initView inflates the layout, finds the count, reward image, day
 * label and marker views inside each slot, writes default texts, and then overwrites matching
 * slots from the bean's signin list. A click on the sign-in button calls submitSign only when no
 * request is pending. isSubmitting is set before the request and cleared only on error, while
 * success shows a toast, records tracking events and closes the dialog. With a null bean the slots
 * keep their defaults and the sign-in button gets no click listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.model.moliao.SignV2Entity;
import com.example.moliao.model.moliao.SignV2GetEntity;
import com.vd.mediaz.R;

import java.util.List;

import api.ApiClient;
import app.tracker.EventTracker;
import common.AppContext;
import common.ToastHelper;

/**
 * Serves as the single click listener for the close icon and the sign-in button, and onClick tells
 * them apart by view id.
 */
public class SignInDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView signInButton;

    private View signView1;
    private TextView numberView1;
    private ImageView praiseView1;
    private TextView dayView1;
    private View frontView1;

    private View signView2;
    private TextView numberView2;
    private ImageView praiseView2;
    private TextView dayView2;
    private View frontView2;

    private View signView3;
    private TextView numberView3;
    private ImageView praiseView3;
    private TextView dayView3;
    private View frontView3;

    private View signView4;
    private TextView numberView4;
    private ImageView praiseView4;
    private TextView dayView4;
    private View frontView4;

    private View signView5;
    private TextView numberView5;
    private ImageView praiseView5;
    private TextView dayView5;
    private View frontView5;

    private View signView6;
    private TextView numberView6;
    private ImageView praiseView6;
    private TextView dayView6;
    private View frontView6;

    private View signView7;
    private TextView numberView7;
    private ImageView praiseView7;
    private TextView dayView7;
    private View frontView7;

    private TextView signHintView;

    private int pendingCount = 0;
    /**
     * Read once by initView and never refreshed, so the dialog shows only the data it was
     * constructed with.
     */
    private SignV2GetEntity.DataBean signData;
    /**
     * Taken from the bean; when true the button shows the already-signed text and is disabled, so
     * no submit can start from it.
     */
    private boolean isSigned = false;
    /**
     * Blocks a second request: it is true from the button tap until onError, and a successful
     * request closes the dialog without resetting it.
     */
    private boolean isSubmitting = false;

    public SignInDialog(Context context, SignV2GetEntity.DataBean data) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.signData = data;
        initView(context);
    }

    private void initView(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        View contentView = View.inflate(context, cn.chbx.miliao.R.layout.layout_sign_in, null);
        setContentView(contentView);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.alpha = 1.0f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // The close icon goes through onClick, which calls the overridden dismiss.
        contentView.findViewById(cn.chbx.miliao.R.id.imgClose).setOnClickListener(this);

        signInButton = contentView.findViewById(cn.chbx.miliao.R.id.tvSignIn);

        signView1 = contentView.findViewById(cn.chbx.miliao.R.id.sign1);
        signView2 = contentView.findViewById(cn.chbx.miliao.R.id.sign2);
        signView3 = contentView.findViewById(cn.chbx.miliao.R.id.sign3);
        signView4 = contentView.findViewById(cn.chbx.miliao.R.id.sign4);
        signView5 = contentView.findViewById(cn.chbx.miliao.R.id.sign5);
        signView6 = contentView.findViewById(cn.chbx.miliao.R.id.sign6);
        signView7 = contentView.findViewById(cn.chbx.miliao.R.id.sign7);

        // Every slot contains the same child ids, so each lookup is scoped to its slot view; a
        // lookup on contentView would return only the first match.
        numberView1 = signView1.findViewById(cn.chbx.miliao.R.id.tvNumber);
        numberView2 = signView2.findViewById(cn.chbx.miliao.R.id.tvNumber);
        numberView3 = signView3.findViewById(cn.chbx.miliao.R.id.tvNumber);
        numberView4 = signView4.findViewById(cn.chbx.miliao.R.id.tvNumber);
        numberView5 = signView5.findViewById(cn.chbx.miliao.R.id.tvNumber);
        numberView6 = signView6.findViewById(cn.chbx.miliao.R.id.tvNumber);
        numberView7 = signView7.findViewById(cn.chbx.miliao.R.id.tvNumber);

        praiseView1 = signView1.findViewById(cn.chbx.miliao.R.id.imgPraise);
        praiseView2 = signView2.findViewById(cn.chbx.miliao.R.id.imgPraise);
        praiseView3 = signView3.findViewById(cn.chbx.miliao.R.id.imgPraise);
        praiseView4 = signView4.findViewById(cn.chbx.miliao.R.id.imgPraise);
        praiseView5 = signView5.findViewById(cn.chbx.miliao.R.id.imgPraise);
        praiseView6 = signView6.findViewById(cn.chbx.miliao.R.id.imgPraise);
        praiseView7 = signView7.findViewById(cn.chbx.miliao.R.id.imgPraise);

        // Default counts, left in place for any slot that no entry in the signin list matches.
        numberView1.setText("×6");
        numberView2.setText("×10");
        numberView3.setText("×15");
        numberView4.setText("×1");
        numberView5.setText("×25");
        numberView6.setText("×35");
        numberView7.setText("×1");

        dayView1 = signView1.findViewById(cn.chbx.miliao.R.id.tvDay);
        dayView2 = signView2.findViewById(cn.chbx.miliao.R.id.tvDay);
        dayView3 = signView3.findViewById(cn.chbx.miliao.R.id.tvDay);
        dayView4 = signView4.findViewById(cn.chbx.miliao.R.id.tvDay);
        dayView5 = signView5.findViewById(cn.chbx.miliao.R.id.tvDay);
        dayView6 = signView6.findViewById(cn.chbx.miliao.R.id.tvDay);
        dayView7 = signView7.findViewById(cn.chbx.miliao.R.id.tvDay);

        // All seven day labels come from one format string, filled with the slot index 1 through
        // 7.
        dayView1.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 1));
        dayView2.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 2));
        dayView3.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 3));
        dayView4.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 4));
        dayView5.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 5));
        dayView6.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 6));
        dayView7.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_day, 7));

        frontView1 = signView1.findViewById(cn.chbx.miliao.R.id.imgFront);
        frontView2 = signView2.findViewById(cn.chbx.miliao.R.id.imgFront);
        frontView3 = signView3.findViewById(cn.chbx.miliao.R.id.imgFront);
        frontView4 = signView4.findViewById(cn.chbx.miliao.R.id.imgFront);
        frontView5 = signView5.findViewById(cn.chbx.miliao.R.id.imgFront);
        frontView6 = signView6.findViewById(cn.chbx.miliao.R.id.imgFront);
        frontView7 = signView7.findViewById(cn.chbx.miliao.R.id.imgFront);

        // Without data the button keeps its layout text and gets no listener, so tapping it does
        // nothing.
        if (signData != null) {
            bindSignins(signData.getSignins());

            isSigned = signData.isSign();
            signInButton.setText(
                    isSigned ? AppContext.getString(cn.chbx.miliao.R.string.aml_str_today_signed) :
                            AppContext.getString(cn.chbx.miliao.R.string.aml_str_just_sign));//签到
            signInButton.setEnabled(!isSigned);

            // Starts unlocked so the first tap submits.
            isSubmitting = false;
            signInButton.setOnClickListener(this);
        }

    }

    /**
     * Routes each entry to a slot by an exact match of its day string against seven fixed labels.
     * Entries with an empty day or any other label are skipped, and a later entry with the same
     * label overwrites an earlier one; a null or empty list leaves every default untouched.
     */
    private void bindSignins(List<SignV2GetEntity.DataBean.Signins> signins) {
        if (signins == null || signins.isEmpty()) {
            return;
        }

        for (SignV2GetEntity.DataBean.Signins signinsItem : signins) {
            // TextUtils.isEmpty also catches null, which a switch on a String would reject with a
            // NullPointerException.
            if (TextUtils.isEmpty(signinsItem.getDay())) {
                continue;
            }
            switch (signinsItem.getDay()) {
                case "第1天":
                    numberView1.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    // The marker is shown for slots the server flags as signed and hidden for the
                    // rest.
                    frontView1.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView1, signinsItem.getImg());
                    break;
                case "第2天":
                    numberView2.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    frontView2.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView2, signinsItem.getImg());
                    break;
                case "第3天":
                    numberView3.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    frontView3.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView3, signinsItem.getImg());
                    break;
                case "第4天":
                    // Slots 4 and 7 prefix the formatted count with the entry's name, unlike the
                    // other five slots.
                    numberView4.setText(signinsItem.getName() + AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    frontView4.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView4, signinsItem.getImg());
                    break;
                case "第5天":
                    numberView5.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    frontView5.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView5, signinsItem.getImg());
                    break;
                case "第6天":
                    numberView6.setText(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    frontView6.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView6, signinsItem.getImg());
                    break;
                case "第7天":
                    numberView7.setText(signinsItem.getName() + AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_x, signinsItem.getNum()));
                    frontView7.setVisibility(signinsItem.isSignin() ? View.VISIBLE : View.GONE);
                    ToastHelper.loadImage(context, praiseView7, signinsItem.getImg());
                    break;
            }
        }
    }

    private void submitSign() {
        ApiClient.request(ApiClient.getService().signV2(), new ApiClient.ApiCallback<SignV2Entity>(true) {
            @Override
            public void onSuccess(@NonNull SignV2Entity result) {
                ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_tip_sign_success));
                EventTracker.trackSignIn();

                // The reward event needs the response data, but the toast and the sign-in event
                // are sent either way.
                if (result.getData() != null) {
                    EventTracker.trackReward(context, result.getData().getDiamonds(), context.getString(cn.chbx.miliao.R.string.aml_str_work_award), "完成签到获得");
                }
                // Goes through the overridden dismiss, so nothing is closed once the activity is
                // destroyed.
                SignInDialog.this.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                // The server message is formatted into the failure text before the base handler
                // gets it; clearing isSubmitting lets the user tap again.
                super.onError(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_format_sign_fails, errorMsg));//打卡失败
                isSubmitting = false;
            }
        });
    }


    @Override
    public void dismiss() {
        // Only dismiss while the owning activity is not destroyed
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * A tap on sign-in while a request is pending shows a toast instead of sending a second
     * request.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cn.chbx.miliao.R.id.imgClose) {
            dismiss();
        } else if (id == cn.chbx.miliao.R.id.tvSignIn) {
            if (isSubmitting) {
                ToastHelper.show(AppContext.getString(cn.chbx.miliao.R.string.aml_tip_don_not_worry));
            } else {
                // Set before submitSign so that any tap arriving during the request hits the
                // branch above.
                isSubmitting = true;
                submitSign();
            }
        }
    }

}
