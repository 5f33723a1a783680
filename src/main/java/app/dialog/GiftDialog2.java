/*
 * Shows a centered, full-width dialog with a portrait image, a name and a number. These values are
 * passed in at construction and bound once when the layout is inflated. The cancel view only
 * closes the dialog. The sure view's click is wired only when setSureButton is called, and it then
 * runs the caller's listener before closing. Both paths go through the overridden dismiss, which
 * skips closing once the owning activity is destroyed.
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

import com.vd.mediaz.R;
import common.ToastHelper;

/**
 * 用户礼物dialog
 * */
public class GiftDialog2 extends Dialog {


	private View sureButton, cancelButton;
	private TextView nameView, numberView;
	private Activity activity;
	private ImageView portraitImage;
	private String name, portraitUrl, number;
	private int status;

	public static final int STATUS_0 = 0;
	public static final int STATUS_1 = 1;
	public static final int STATUS_2 = 2;
	public static final int STATUS_3 = 3;

	private int flag = 0;

	public GiftDialog2(Activity activity, String portraitUrl, String name, String number) {
		super(activity, R.style.Alert_Dialog_Style);
		this.activity = activity;
		flag = 0;
		this.portraitUrl = portraitUrl;
		this.name = name;
		this.number = number;
		// The fields must be assigned before this call, because bindViews reads portraitUrl, name
		// and number to fill the views.
		initLayout(activity);
	}

	private void initLayout(Context context) {
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		View view = View.inflate(context, cn.chbx.miliao.R.layout.layout_user_gifts_dialog, null);
		setContentView(view);
		bindViews(view);
	}

	private void bindViews(View view) {
		portraitImage = view.findViewById(cn.chbx.miliao.R.id.imgPortrait);
		nameView = view.findViewById(R.id.tvName);
		numberView = view.findViewById(cn.chbx.miliao.R.id.tvNumber);
		sureButton = view.findViewById(cn.chbx.miliao.R.id.tvSure);
		cancelButton = view.findViewById(cn.chbx.miliao.R.id.tvCancel);

		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.alpha = 1.0f;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);

			dialogWindow.setWindowAnimations(R.style.anim_popup_scale);
		}
		// An empty or null URL skips image loading, leaving the portrait as the layout defines it.
		if (!TextUtils.isEmpty(portraitUrl)) {
			ToastHelper.loadImage(activity, portraitImage, portraitUrl);
		}
		nameView.setText(name);
		numberView.setText(number);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// The dialog closes unless the activity is destroyed.
		if (activity instanceof Activity) {
			if (!activity.isDestroyed()) {
				super.dismiss();
			}
		}
	}

	/**
	 * Makes the sure view visible and replaces any earlier click handler on it. A null listener
	 * still yields a button that just closes the dialog. Returns this so calls can be chained.
	 */
	public GiftDialog2 setSureButton(final View.OnClickListener clickListener) {
		sureButton.setVisibility(View.VISIBLE);
		sureButton.setOnClickListener(new View.OnClickListener() {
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
