/*
 * Shows a bottom-anchored dialog where the user picks a gift from a store list or from their own
 * bag, picks a count from fixed presets and sends it to one target user. The constructor inflates
 * the layout, wires the click listeners and starts loadGiveData. That request's success callback
 * fills the two lists, builds one pager adapter for each and rebuilds the page dots for the
 * visible tab. Tapping an item stores the chosen entry and its id in fields, and onClick reads
 * them when sending. The request used depends on the current tab and on the isSecret and isGuard
 * flags given to the constructor; each successful send closes the dialog, opens the gift's
 * animation or image if there is one, and posts a refresh event.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.example.moliao.activity.RechargeDiamondActivity;
import com.example.moliao.model.moliao.GiveGetEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.widget.ImageViewPoint;
import com.vd.mediaz.R;

import common.AppContext;
import common.ToastHelper;
import app.tracker.EventTracker;
import log.Logger2;
import util.FastClickGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * 送礼物弹窗
 */

public class GiftDialog extends Dialog implements View.OnClickListener {
    // 标签：0-礼物，1-背包
    private static final int TAB_GIFT = 0;
    /**
     * currentTab holds one of these two values; updateTabs maps TAB_GIFT to ViewFlipper child 0
     * and TAB_BAG to child 1.
     */
    private static final int TAB_BAG = 1;

    private Context context;
    private TextView giftTab;
    private TextView bagTab;
    private TextView diamondCount;
    private TextView rechargeButton;
    private TextView giveCountView;
    private TextView toGiveButton;
    private ViewFlipper viewFlipper;
    private LinearLayout pointLayout;
    private View groupNum;
    /**
     * The dialog opens on the gift tab; only the two tab taps in onClick change this.
     */
    private int currentTab = TAB_GIFT;
    /**
     * giftId and bagId stay 0 until an item is tapped, and the send branches require a value above
     * 0, so 0 means nothing is chosen on that tab.
     */
    private int giftId = 0;
    private int bagId = 0;
    private String targetUserId = "";
    /**
     * Defaults to 1 and is changed only through setGiveCount, so it is always one of 1, 10, 77,
     * 188 or 365.
     */
    private int giveCount = 1;
    private String remark = "";// 备注信息
    /**
     * The balance from the last successful loadGiveData. It stays 0 until the response arrives, so
     * a store gift with a positive price fails the balance check before then.
     */
    private int diamonds = 0;//当前Diamonds
    private boolean isGuard = false;// 是否是守护
    private boolean isSecret = false;
    /**
     * Set by the pager item clicks and read by onClick for the price, animation and image; null
     * until the user taps an item.
     */
    private GiveGetEntity.DataBean.GiftsDTO selectedGift;
    private GiveGetEntity.DataBean.BagsDTO selectedBag;
    /**
     * Both lists are cleared and refilled in place, so the adapters built from them keep seeing
     * the same list objects.
     */
    private List<GiveGetEntity.DataBean.GiftsDTO> giftList = new ArrayList<>();
    private List<GiveGetEntity.DataBean.BagsDTO> bagList = new ArrayList<>();
    /**
     * Mirrors the children of pointLayout; buildPoints refills both together so an index here
     * matches the dot on screen.
     */
    private List<View> pointViews = new ArrayList<>();// 指示点容器

    /**
     * Callers must pass an Activity, because the context is cast to Activity for the API
     * callbacks, the recharge screen, the tracker and the routing.
     */
    public GiftDialog(Context context, String userId, String remark, boolean isGuard, boolean isSecret) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.targetUserId = userId;
        this.remark = remark;
        this.isGuard = isGuard;
        this.isSecret = isSecret;
        // Runs inside the constructor, so the views exist and the data request is already sent
        // before show() is called.
        initLayout(context);
    }


    /**
     * 初始化布局并设置对话框属性。
     */
    private void initLayout(Context context) {
        // 设置点击外部可以关闭
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // 加载自定义的布局文件
        View view = View.inflate(context, cn.chbx.miliao.R.layout.layout_give_present, null);
        // Setting the content view first lets the dialog's own findViewById calls, such as the
        // pager lookups in loadGiveData and updateTabs, find their views.
        setContentView(view);
        bindViews(view);
    }


    /**
     * 绑定视图并设置相关属性。
     */
    private void bindViews(View view) {
        // 礼物选项卡
        giftTab = view.findViewById(cn.chbx.miliao.R.id.tvGift);
        bagTab = view.findViewById(cn.chbx.miliao.R.id.tvBag);
        diamondCount = view.findViewById(cn.chbx.miliao.R.id.tvNumberDiamond);
        rechargeButton = view.findViewById(cn.chbx.miliao.R.id.tvRecharge);
        giveCountView = view.findViewById(cn.chbx.miliao.R.id.tvGiveCount);
        toGiveButton = view.findViewById(cn.chbx.miliao.R.id.tvToGive);
        viewFlipper = view.findViewById(cn.chbx.miliao.R.id.viewFlipper);
        pointLayout = view.findViewById(cn.chbx.miliao.R.id.pointLayout);
        groupNum = view.findViewById(cn.chbx.miliao.R.id.groupNum);

        // The five count presets share this dialog's onClick, which maps them to 1, 10, 77, 188
        // and 365.
        view.findViewById(R.id.layout1).setOnClickListener(this);
        view.findViewById(cn.chbx.miliao.R.id.layout10).setOnClickListener(this);
        view.findViewById(cn.chbx.miliao.R.id.layout77).setOnClickListener(this);
        view.findViewById(cn.chbx.miliao.R.id.layout188).setOnClickListener(this);
        view.findViewById(cn.chbx.miliao.R.id.layout365).setOnClickListener(this);

        // Anchors the window to the bottom at full screen width, with a slide animation for
        // showing and hiding.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM; // 底部
            lp.alpha = 1f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度撑满屏幕
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_dialog_slide);
        }

        giftTab.setOnClickListener(this);
        bagTab.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        giveCountView.setOnClickListener(this);
        toGiveButton.setOnClickListener(this);
        // Tapping the dialog's own background closes the count menu if it is open, and clears the
        // count view's selected state with it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏二级菜单
                if (groupNum.getVisibility() == View.VISIBLE) {
                    groupNum.setVisibility(View.GONE);
                    giveCountView.setSelected(false);
                }
            }
        });
        // Sets the flipper animations before any switch. updateTabs then shows the gift page, and
        // since both adapters are still null at this point it builds no dots yet.
        animateToBagTab();
        updateTabs();
        loadGiveData();
    }

    /**
     * Both stay null until loadGiveData succeeds; updateTabs skips dot building while the adapter
     * for its tab is null.
     */
    private adapter.GiftPagerAdapter giftAdapter;
    private adapter.BagPagerAdapter bagAdapter;

    /**
     * Fetches the diamond balance, the store gifts and the user's bag, then builds both pagers.
     * Everything that needs the response happens inside onSuccess.
     */
    private void loadGiveData() {
        api.ApiClient.request(api.ApiClient.getService().getGiveInfo(),
                new api.ApiClient.ApiCallback<GiveGetEntity>((Activity) context) {
            @Override
            public void onSuccess(@NonNull GiveGetEntity result) {//获取礼物列表
                // If data is null the balance and both lists keep their current values, which are
                // 0 and empty on the first load, and the adapters are still built.
                if (result.getData() != null) {
                    diamonds = result.getData().getDiamonds();
                    diamondCount.setText(String.valueOf(result.getData().getDiamonds()));

                    // A null or empty gift list from the server leaves giftList empty rather than
                    // null, so the adapter always gets a list.
                    giftList.clear();
                    if (result.getData().getGifts() != null && !result.getData().getGifts().isEmpty()) {
                        giftList.addAll(result.getData().getGifts());
                    }
                    bagList.clear();
                    if (result.getData().getUserGifts() != null && !result.getData().getUserGifts().isEmpty()) {
                        bagList.addAll(result.getData().getUserGifts());
                    }
                }

                ViewPager viewPager = findViewById(cn.chbx.miliao.R.id.viewPager1);
                // Tapping an item marks only that item as selected, e.g. position 2 of 5 sets
                // isSelect true at index 2 and false at the other four, then stores the entry and
                // its id and redraws.
                giftAdapter = new adapter.GiftPagerAdapter(context,giftList, (view, position) -> {//礼物列表
                    Logger2.log("position:" + position);
                    for (int i = 0; i < giftList.size(); i++) {
                        giftList.get(i).isSelect = i == position;
                    }
                    selectedGift = giftList.get(position);
                    giftId = giftList.get(position).getGiftId();
                    giftAdapter.refresh();
                });

                viewPager.setAdapter(giftAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // The dots are updated only once the pager starts settling after a swipe,
                        // using the page it is settling on.
                        if (i == ViewPager.SCROLL_STATE_SETTLING) {//惯性滑动中
                            selectPointView(viewPager.getCurrentItem());
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }
                });

                // The bag pager follows the same pattern as the gift pager, writing to selectedBag
                // and bagId instead.
                ViewPager bagViewPager = findViewById(cn.chbx.miliao.R.id.viewPager2);
                bagAdapter = new adapter.BagPagerAdapter(context, bagList, (view, position) -> {// 设置背包礼物列表的点击事件
                    Logger2.log("position:" + position);
                    for (int i = 0; i < bagList.size(); i++) {
                        bagList.get(i).isSelect = i == position;
                    }
                    selectedBag = bagList.get(position);
                    bagId = bagList.get(position).getGiftId();
                    bagAdapter.refresh();
                });
                bagViewPager.setAdapter(bagAdapter);
                bagViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        if (i == ViewPager.SCROLL_STATE_SETTLING) {//惯性滑动中
                            selectPointView(bagViewPager.getCurrentItem());
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }
                });

                // Called again now that the adapters exist, so the visible tab gets one dot per
                // page.
                updateTabs();//更新指示点
            }
        });
    }


    /**
     * 设置切换到"礼物"选项卡的动画
     */
    private void animateToGiftTab() {
        // Sets the gift-tab animations, new page in from the left and old page out to the right.
        // It runs before updateTabs changes the displayed child, so the switch animates.
        viewFlipper.setInAnimation(context,
                R.anim.slide_in_left);
        viewFlipper.setOutAnimation(context, R.anim.slide_out_right);
    }


    /**
     * 设置切换到"背包"选项卡的动画
     */
    private void animateToBagTab() {
        viewFlipper.setInAnimation(context,
                R.anim.slide_in_right);
        viewFlipper.setOutAnimation(context, R.anim.slide_out_left);
    }

    /**
     * 设置赠送数量
     */
    private void setGiveCount(int count) {
        // Choosing a preset also closes the count menu and clears the count view's selected state.
        giveCount = count;
        // Concatenating with an empty string passes text; passing the int itself to setText would
        // be read as a string resource id.
        giveCountView.setText("" + giveCount);
        groupNum.setVisibility(View.GONE);
        giveCountView.setSelected(false);
    }


    /**
     * 根据当前选中的选项卡更新 UI 状态，并重建对应的页码指示点。
     */
    private void updateTabs() {
        // 更新选项卡选中状态
        giftTab.setSelected(currentTab == TAB_GIFT);
        bagTab.setSelected(currentTab == TAB_BAG);

        // 切换ViewFlipper显示子项：0显示礼物页面，1显示背包页面
        viewFlipper.setDisplayedChild(currentTab == TAB_GIFT ? 0 : 1);

        if (currentTab == TAB_GIFT && giftAdapter != null) {
            // Math.max keeps at least one dot, e.g. an empty bag whose adapter reports 0 pages
            // still shows a single dot.
            buildPoints(Math.max(1, giftAdapter.getPageCount()));
            // After a rebuild, the dot of the page the pager is showing is selected.
            selectPointView(((ViewPager) findViewById(cn.chbx.miliao.R.id.viewPager1)).getCurrentItem());
        }
        if (currentTab == TAB_BAG && bagAdapter != null) {
            buildPoints(Math.max(1, bagAdapter.getPageCount()));
            selectPointView(((ViewPager) findViewById(cn.chbx.miliao.R.id.viewPager2)).getCurrentItem());
        }
    }

    private void selectPointView(int index) {
        // An index outside the dot range changes nothing, e.g. index 3 with three dots leaves the
        // previous selection in place.
        if (index < pointViews.size() && index >= 0) {
            for (int i = 0; i < pointViews.size(); i++) {
                pointViews.get(i).setSelected(index == i);
            }
        }
    }

    private void buildPoints(int pageCount) {
        // Both the list and the layout are cleared first, so dots do not pile up when the user
        // switches tabs or the data reloads.
        pointViews.clear();
        pointLayout.removeAllViews();

        for (int i = 0; i < pageCount; i++) {
            ImageViewPoint imageViewPoint = new ImageViewPoint(context);
            pointViews.add(imageViewPoint);
        }

        for (int i = 0; i < pointViews.size(); i++) {
            pointLayout.addView(pointViews.get(i));
        }
    }

    @Override
    public void dismiss() {
        // The dialog closes unless its Activity context is destroyed.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // FastClickGuard applies to every clickable view here, so a repeated tap within its window
        // is dropped, including the send button.
        if (FastClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout1:
                setGiveCount(1);
                break;
            case cn.chbx.miliao.R.id.layout10:
                setGiveCount(10);
                break;
            case cn.chbx.miliao.R.id.layout77:
                setGiveCount(77);
                break;
            case cn.chbx.miliao.R.id.layout188:
                setGiveCount(188);
                break;
            case cn.chbx.miliao.R.id.layout365:
                setGiveCount(365);
                break;
            case cn.chbx.miliao.R.id.tvGift:
                currentTab = TAB_GIFT;
                animateToGiftTab();
                updateTabs();
                break;
            case cn.chbx.miliao.R.id.tvBag:
                currentTab = TAB_BAG;
                animateToBagTab();
                updateTabs();
                break;
            case cn.chbx.miliao.R.id.tvRecharge:
                // Opens the recharge screen and then closes this dialog.
                RechargeDiamondActivity.start((Activity) context);
                dismiss();
                break;
            case cn.chbx.miliao.R.id.tvGiveCount:
                // Toggles the preset menu, and the count view's selected state follows whether the
                // menu is visible.
                if (groupNum.getVisibility() != View.GONE) {
                    groupNum.setVisibility(View.GONE);
                    giveCountView.setSelected(false);
                } else {
                    groupNum.setVisibility(View.VISIBLE);
                    giveCountView.setSelected(true);
                }
                break;
            case cn.chbx.miliao.R.id.tvToGive:
                if (currentTab == TAB_GIFT) {
                    // Sending needs both a stored entry and a positive id on the gift tab.
                    if (selectedGift != null && giftId > 0) {//赠送礼物
                        // The animation and image are read at tap time, so the success callback
                        // uses them even if the selection changes while the request is in flight.
                        String animate = selectedGift.getAnimate();
                        String image = selectedGift.getImage();
                        if (giveCount <= 0) {
                            ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_num));
                            return;
                        }
                        if (TextUtils.isEmpty(targetUserId)) {
                            ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_tip_no_target));
                            return;
                        }
                        // The cost is count times unit price, e.g. 10 gifts at 5 diamonds each
                        // need 50, and a balance of 40 fails the check below.
                        int need = giveCount * selectedGift.getPrice();
                        // On a short balance the dialog records a tracker event, shows a toast and
                        // closes without sending anything.
                        if (diamonds < need) {
                            // 钻石不足
                            EventTracker.onInsufficientDiamonds((Activity) context);
                            ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_money));
                            dismiss();
                            return;
                        }
                        // isSecret is checked before isGuard, so a dialog created with both flags
                        // sends through the secret route.
                        if (isSecret) {
                            api.ApiClient.request(api.ApiClient.getService().sendSecretGift(giftId, giveCount, targetUserId, remark),
                                    new api.ApiClient.ApiCallback<ResultEntity>((Activity) context) {
                                        @Override
                                        public void onSuccess(@NonNull ResultEntity result) {
                                            // Each success closes the dialog, then opens the
                                            // animation if it is set, otherwise the image,
                                            // otherwise shows a success toast.
                                            GiftDialog.this.dismiss();

                                            if (!TextUtils.isEmpty(animate)) {
                                                RouteHelper.open((Activity) context, animate);
                                            } else if (!TextUtils.isEmpty(image)) {
                                                RouteHelper.open((Activity) context, image);
                                            } else {
                                                ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_give_success));
                                            }
                                            // Listeners that match this exact string can reload
                                            // their gift views after a send.
                                            event.EventBus.getDefault().post("REFRESH_GIFTS_VIEW");
                                        }
                                    });
                        } else if (isGuard) {
                            // The guard route sends the gift id, count and target but not the
                            // remark.
                            api.ApiClient.request(api.ApiClient.getService().sendGuardGift(giftId, giveCount, targetUserId),
                                    new api.ApiClient.ApiCallback<ResultEntity>((Activity) context) {
                                        @Override
                                        public void onSuccess(@NonNull ResultEntity result) {
                                            GiftDialog.this.dismiss();
                                            if (!TextUtils.isEmpty(animate)) {
                                                RouteHelper.open((Activity) context, animate);
                                            } else if (!TextUtils.isEmpty(image)) {
                                                RouteHelper.open((Activity) context, image);
                                            } else {
                                                ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_guard_success));
                                            }
                                            event.EventBus.getDefault().post("REFRESH_GIFTS_VIEW");
                                        }
                                    });
                        } else {
                            api.ApiClient.request(api.ApiClient.getService().sendGift(giftId, giveCount, targetUserId, remark),
                                    new api.ApiClient.ApiCallback<ResultEntity>((Activity) context) {
                                        @Override
                                        public void onSuccess(@NonNull ResultEntity result) {
                                            GiftDialog.this.dismiss();
                                            if (!TextUtils.isEmpty(animate)) {
                                                RouteHelper.open((Activity) context, animate);
                                            } else if (!TextUtils.isEmpty(image)) {
                                                RouteHelper.open((Activity) context, image);
                                            } else {
                                                ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_give_success));
                                            }

                                            event.EventBus.getDefault().post("REFRESH_GIFTS_VIEW");
                                        }
                                    });
                        }
                    } else {
                        ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_gift));
                    }
                } else if (currentTab == TAB_BAG) {
                    // The bag branch checks the selection, the count and the target, but not the
                    // diamond balance.
                    if (selectedBag != null && bagId > 0) {//赠送背包礼物
                        if (giveCount <= 0) {
                            ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_num));
                            return;
                        }
                        if (TextUtils.isEmpty(targetUserId)) {
                            ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_tip_no_target));
                            return;
                        }
                        String animate = selectedBag.getAnimate();
                        String image = selectedBag.getImage();
                        api.ApiClient.request(api.ApiClient.getService().sendBagGift(bagId, giveCount, targetUserId, remark),
                                new api.ApiClient.ApiCallback<ResultEntity>((Activity) context) {
                                    @Override
                                    public void onSuccess(@NonNull ResultEntity result) {
                                        // The success handling matches the store gift routes:
                                        // close, then animation, image or toast, then the refresh
                                        // event.
                                        GiftDialog.this.dismiss();
                                        if (!TextUtils.isEmpty(animate)) {
                                            RouteHelper.open((Activity) context, animate);
                                        } else if (!TextUtils.isEmpty(image)) {
                                            RouteHelper.open((Activity) context, image);
                                        } else {
                                            ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_give_success));
                                        }
                                        event.EventBus.getDefault().post("REFRESH_GIFTS_VIEW");
                                    }
                                });
                    } else {
                        // Shown when the bag tab is active but no bag item has been tapped.
                        ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_bag));
                    }
                }
                break;
            default:
                break;
        }
    }
}
