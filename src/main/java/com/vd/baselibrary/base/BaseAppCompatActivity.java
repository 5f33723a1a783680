/*
 * Template for screens. onCreate sets the layout from getLayoutId and registers with the default
 * EventBus, and only then calls initView. onDestroy undoes that registration and dismisses the
 * loading dialog before the window goes. Subclasses override getLayoutId, initView, noFastClick
 * and onEvent rather than onClick.
 */
package com.vd.baselibrary.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import event.EventBus;
import util.FastClickGuard;

/**
 * Base screen: sets the layout, calls initView, listens on the event bus while alive, filters fast
 * clicks into noFastClick, and offers a loading dialog and status / title bar helpers.
 */
public abstract class BaseAppCompatActivity extends Activity implements View.OnClickListener {

    @SuppressWarnings("deprecation")
    private ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, so the views of this layout exist when it runs.
        setContentView(getLayoutId());
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        // Dismissing before super.onDestroy keeps the dialog from outliving its window, which
        // Android reports as a leaked window.
        hideLoading();
        super.onDestroy();
    }

    /** Passes the click to noFastClick unless it came under 500 ms after the last accepted one. */
    @Override
    public void onClick(View v) {
        if (!FastClickGuard.isFastClick()) {
            noFastClick(v);
        }
    }

    /** A click that passed the fast-click guard; subclasses override and call super. */
    public void noFastClick(View v) {
    }

    /** An action posted on the event bus. */
    public void onEvent(String action) {
    }

    public Activity getActivity() {
        return this;
    }

    /** Shows the loading dialog with this message, or updates the message when already shown. */
    @SuppressWarnings("deprecation")
    public void showLoading(String message) {
        // A dialog cannot be shown for a finishing or destroyed activity, so the call is then
        // ignored.
        if (isFinishing() || isDestroyed()) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Touches outside do not dismiss it; back still cancels it, because setCancelable is
            // left at its default.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Colours the status bar; darkText asks for dark icons and text on it (a light bar).
     */
    @SuppressWarnings("deprecation")
    public void setStatusBarStyle(boolean darkText, int colorRes) {
        Window window = getWindow();
        // Without this flag the window does not draw the status bar background, so
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(colorRes));
        View decor = window.getDecorView();
        // Reading the current flags and toggling only the light-status-bar bit keeps the other
        // system UI flags as they are.
        int flags = decor.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Colours the action bar, when the theme gives one. */
    public void setTitleBarBackground(int colorRes) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // colorRes is a colour resource id that getColor resolves, not a colour value; the
            // same applies in setStatusBarStyle.
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(colorRes)));
        }
    }

    public void setTitleText(String title) {
        setTitle(title);
    }
}
