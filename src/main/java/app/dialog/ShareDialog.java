/*
 * Shows a bottom-sheet dialog with four share targets (WeChat chat, WeChat Moments, QQ and QQ
 * Zone) for either a web link or a bitmap. Which one is shared depends on the constructor used.
 * The constructor stores the content and sets mode, init inflates the layout, and bindViews wires
 * every row to onClick. onClick shows a toast, sends WeChat targets through shareToWeixin and QQ
 * targets through shareToPlatform, and then dismisses the dialog. Both routes pass the content to
 * ShareHelper with a fresh ShareListener, whose callbacks call ShareHelper.finishShare on cancel,
 * error or result.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.moliao.wxapi.WXPayEntryActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.vd.mediaz.R;
import common.AppContext;
import common.ToastHelper;
import log.Logger2;
import app.permission.PermissionChecker;
import app.share.ShareHelper;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Used as the share context passed to ShareHelper and for the destroyed check in dismiss.
	 */
	private Activity activity;
	private View wxLayout, pyqLayout, qqLayout, zoneLayout, cancelView;

	/**
	 * Filled only by the link constructor; these stay null in image mode.
	 */
	private String title, text, targetUrl, imageUrl;

	/**
	 * Set only by the image constructor; null in link mode.
	 */
	private Bitmap bitmap;
	private int pendingCount;

	public static final int TYPE_LINK  = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TEXT  = 2;
	public static final int TYPE_AUDIO = 3;

	/**
	 * The two constructors assign only TYPE_LINK or TYPE_IMAGE, and the share methods branch on
	 * just those two values.
	 */
	private int mode = TYPE_LINK;

	// 分享链接
	public ShareDialog (Activity activity, String title, String text, String targetUrl, String imageUrl)
	{
		super (activity, R.style.Alert_Dialog_Style);
		this.activity = activity;
		this.mode = TYPE_LINK;

		this.title = title;
		this.text = text;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;

		init (activity);
	}

	// 分享图片
	public ShareDialog (Activity activity, Bitmap bitmap)
	{
		super (activity, R.style.Alert_Dialog_Style);
		this.activity = activity;
		this.mode = TYPE_IMAGE;

		this.bitmap = bitmap;

		init (activity);
	}

	/** 初始化分享模块 */
	private void init (Context context)
	{
		setCanceledOnTouchOutside (true);
		setCancelable (true);
		View v = View.inflate (context, cn.chbx.miliao.R.layout.layout_share_dialog, null);
		setContentView (v);
		bindViews (v);
	}

	/** 绑定模块并设置事件响应 */
	private void bindViews (View v)
	{
		wxLayout = v.findViewById (cn.chbx.miliao.R.id.layoutWX);
		pyqLayout = v.findViewById (cn.chbx.miliao.R.id.layoutPYQ);
		qqLayout = v.findViewById (cn.chbx.miliao.R.id.layoutQQ);
		zoneLayout = v.findViewById (cn.chbx.miliao.R.id.layoutZONE);
		cancelView = v.findViewById (cn.chbx.miliao.R.id.tvCancel);

		Window window = getWindow ();
		if (null != window)
		{
			WindowManager.LayoutParams wlp = window.getAttributes ();
			// Bottom gravity, full width and the slide animation make the dialog appear as a sheet
			// along the bottom edge of the screen.
			wlp.gravity = Gravity.BOTTOM;
			wlp.alpha = 1.0f;
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes (wlp);
			window.setWindowAnimations (R.style.anim_dialog_slide);
		}

		// Every row, cancel included, goes to onClick; cancel falls to the default case there and
		// only dismisses.
		wxLayout.setOnClickListener (this);
		pyqLayout.setOnClickListener (this);
		qqLayout.setOnClickListener (this);
		zoneLayout.setOnClickListener (this);
		cancelView.setOnClickListener (this);
	}

	@Override
	public void dismiss ()
	{
		// The instanceof test also fails on null. Dismissal is skipped once the activity is
		// destroyed.
		if (activity instanceof Activity && !activity.isDestroyed ())
		{
			super.dismiss ();
		}
	}

	@Override
	public void onClick (View v)
	{
		switch (v.getId ())
		{
			case cn.chbx.miliao.R.id.layoutWX:
			{
				ToastHelper.show (AppContext.getString (cn.chbx.miliao.R.string.aml_str_share_wx));
				shareToWeixin (SHARE_MEDIA.WEIXIN);
			}
			break;

			case cn.chbx.miliao.R.id.layoutPYQ:
			{
				ToastHelper.show (AppContext.getString (cn.chbx.miliao.R.string.aml_str_share_wx_pyq));
				shareToWeixin (SHARE_MEDIA.WEIXIN_CIRCLE);
			}
			break;

			case cn.chbx.miliao.R.id.layoutQQ:
			{
				ToastHelper.show (AppContext.getString (cn.chbx.miliao.R.string.aml_str_share_qq));
				shareToPlatform (SHARE_MEDIA.QQ);
			}
			break;

			case cn.chbx.miliao.R.id.layoutZONE:
			{
				ToastHelper.show (AppContext.getString (cn.chbx.miliao.R.string.aml_str_share_qq_zone));
				shareToPlatform (SHARE_MEDIA.QZONE);
			}
			break;

			default:
			break;
		}
		// Runs after every tap, so the dialog closes as soon as a share is started, not when it
		// ends; ShareListener.onResult calls dismiss again later, and the dismiss override lets
		// that through only while the activity is alive.
		dismiss ();
	}

	/** 分享到QQ平台和QQ空间 */
	public void shareToPlatform (SHARE_MEDIA platform)
	{
		if (mode == TYPE_LINK)
		{
			ShareHelper.shareWeb (activity, platform, title, text, targetUrl, imageUrl, new ShareListener ());
		}
		else if (mode == TYPE_IMAGE)
		{
			// Image sharing to QQ targets needs storage write permission; without it only a
			// permission toast is shown and nothing is shared.
			if (PermissionChecker.hasPermission (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				ShareHelper.shareImage (activity, platform, bitmap, new ShareListener ());
			}
			else
			{
				ToastHelper.showPermissionDenied ();
			}
		}
	}

	/** 分享到微信平台和朋友圈 */
	public void shareToWeixin (SHARE_MEDIA platform)
	{
		// Checked before the mode branch, so neither links nor images are sent when WeChat is
		// missing; the user only sees a toast.
		if (!WXPayEntryActivity.isWeixinInstalled (activity))
		{
			ToastHelper.show (AppContext.getString (cn.chbx.miliao.R.string.aml_str_wx_no_install));
			return;
		}

		if (mode == TYPE_LINK)
		{
			ShareHelper.shareWeb (activity, platform, title, text, targetUrl, imageUrl, new ShareListener ());
		}
		else if (mode == TYPE_IMAGE)
		{
			ShareHelper.shareImage (activity, platform, bitmap, new ShareListener ());
		}
	}

	/** 第三方平台分享结果监听 */
	public class ShareListener implements UMShareListener
	{
		/**
		 * Private, so only ShareDialog creates listeners; each share call builds its own instance.
		 */
		private ShareListener ()
		{
		}

		@Override
		public void onCancel (SHARE_MEDIA media)
		{
			ShareHelper.finishShare ();
			Logger2.log ("onCancel");
		}

		@Override
		public void onError (SHARE_MEDIA media, Throwable e)
		{
			ShareHelper.finishShare ();
			Logger2.logError ("onError", e);
		}

		@Override
		public void onResult (SHARE_MEDIA media)
		{
			ShareHelper.finishShare ();
			Logger2.log ("onResult");
			// Only a successful result closes the dialog from here; cancel and error just call
			// finishShare and log.
			ShareDialog.this.dismiss ();
		}

		@Override
		public void onStart (SHARE_MEDIA media)
		{
			// finishShare is called only from the three ending callbacks, not from onStart.
			Logger2.log ("onStart");
		}
	}
}
