/*
 * Shows a bottom-sheet dialog with three choices (SD card, camera, cancel), and the caller
 * supplies their actions through chained setters. The constructor inflates the layout, and
 * bindViews finds the three text views, sizes the window and installs a null cancel listener. Each
 * setter wraps the caller's listener so that a tap first calls it, if one was given, and then
 * dismisses the dialog.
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

public class VideoChooseDialog extends Dialog
{
	private TextView sdCardText;
	private TextView cameraText;
	private TextView cancelText;
	private Context context;

	/**
	 * These static accessors are used by the wrappers below to hand the tapped TextView to the
	 * caller's listener.
	 */
	public static TextView getSdCardText (VideoChooseDialog dialog)
	{
		return dialog.sdCardText;
	}

	public static TextView getCameraText (VideoChooseDialog dialog)
	{
		return dialog.cameraText;
	}

	public static TextView getCancelText (VideoChooseDialog dialog)
	{
		return dialog.cancelText;
	}

	public VideoChooseDialog (Context context)
	{
		super (context, R.style.Alert_Dialog_Style);
		this.context = context;
		init (context);
	}

	/** 初始化视频选择模块 */
	private void init (Context context)
	{
		setCanceledOnTouchOutside (true);
		setCancelable (true);
		View v = View.inflate (context, cn.chbx.miliao.R.layout.layout_choose_video_list, null);
		setContentView (v);
		bindViews (v);
	}

	/** 绑定模块并设置事件响应 */
	private void bindViews (View v)
	{
		sdCardText = v.findViewById (cn.chbx.miliao.R.id.tvSDCard);
		cameraText = v.findViewById (io.rong.sight.R.id.tvCamera);
		cancelText = v.findViewById (cn.chbx.miliao.R.id.tvCancel);

		Window window = getWindow ();
		if (null != window)
		{
			WindowManager.LayoutParams wlp = window.getAttributes ();
			wlp.gravity = Gravity.BOTTOM;
			wlp.alpha = 1.0f;
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes (wlp);
			window.setWindowAnimations (R.style.anim_dialog_slide);
		}

		// Gives cancel a tap that just dismisses even if the caller never sets one; SD card and
		// camera have no listener until their setters are called.
		setCancelClickListener (null);
	}

	@Override
	public void dismiss ()
	{
		// Closes unless built with an Activity that is destroyed.
		if (!(context instanceof Activity) || !((Activity) context).isDestroyed ())
		{
			super.dismiss ();
		}
	}

	/**
	 * Replaces any earlier listener on the camera view and returns this so setters can be chained;
	 * cameraText is already bound by the constructor.
	 */
	public VideoChooseDialog setCameraClickListener(final View.OnClickListener clickListener)
	{
		cameraText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null)
				{
					clickListener.onClick(VideoChooseDialog.getCameraText(VideoChooseDialog.this));
				}
				// Dismissal comes after the caller's listener, so the dialog is still showing
				// while that listener runs.
				VideoChooseDialog.this.dismiss();
			}
		});
		return this;
	}

	/**
	 * Calling this replaces the default null-wrapping listener installed by bindViews.
	 */
	public VideoChooseDialog setCancelClickListener(final View.OnClickListener clickListener)
	{
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null)
				{
					clickListener.onClick(VideoChooseDialog.getCancelText(VideoChooseDialog.this));
				}
				VideoChooseDialog.this.dismiss();
			}
		});
		return this;
	}

	public VideoChooseDialog setSdCardClickListener(final View.OnClickListener clickListener)
	{
		sdCardText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null)
				{
					clickListener.onClick(VideoChooseDialog.getSdCardText(VideoChooseDialog.this));
				}
				VideoChooseDialog.this.dismiss();
			}
		});
		return this;
	}
}
