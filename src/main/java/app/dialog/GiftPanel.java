/*
 * Runs a gift-sending panel that lives inside a container view. The constructor binds views and
 * wires listeners, then makes one request for the diamond balance, the gift catalogue and the bag
 * items. Each ViewFlipper child holds a ViewPager with its own list and adapter, and tapping an
 * item makes it the only flagged entry of its list and records it in selectedGift or selectedBag.
 * A row of dots is rebuilt whenever the tabs update, and its highlight follows the page the active
 * pager settles on. The give button reads currentTab, checks the selection, count and target (for
 * gifts also the balance), and sends a request whose success hides the panel, opens the gift's
 * animation or image, and posts a refresh event.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import adapter.BagPagerAdapter;
import adapter.GiftPagerAdapter;
import api.ApiClient;
import event.EventBus;
import log.Logger2;
import pager.PageSelectHelper;
import common.AppContext;
import common.ToastHelper;

/**
 * One onClick serves the tabs, the recharge button, the count presets, the count toggle and the
 * give button, and dispatches on the clicked view's id.
 */
public class GiftPanel implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private View contentView;
    private View headerView;
    private View bottomView;
    private View footerView;
    private View spacerView;

    private TextView giftTab;
    private TextView bagTab;
    private View groupNum;
    private TextView diamondText;
    private TextView rechargeButton;
    private TextView giveCountText;
    private TextView toGiveButton;
    private ViewFlipper viewFlipper;
    private LinearLayout pointLayout;

    // 当前选择的tab
    private static final int TAB_GIFT = 0;
    private static final int TAB_BAG = 1;
    /**
     * currentTab decides three things: which flipper child is shown, which selection the give
     * button sends, and which adapter's page count sizes the dots.
     */
    private int currentTab = TAB_GIFT;

    // 选择的礼物或背包
    private int selectedGiftId = 0;
    /**
     * The give button needs both the stored entity and its id, and the id must be above 0, so 0
     * here means nothing is picked yet.
     */
    private int selectedBagId = 0;

    // 赠送信息
    private String targetUserId = "";
    /**
     * giveCount changes only through setGiveCount, which is fed the presets 1, 10, 77, 188 and
     * 365.
     */
    private int giveCount = 1; // 默认赠送数量
    private String remark = "";

    /**
     * This is the balance from the last successful load and is checked only before a gift is sent.
     * It is 0 until the first load succeeds, so before then any gift with a positive price is
     * refused for lack of diamonds.
     */
    private int diamondCount = 0; // 默认钻石数量

    // 礼物和背包数据
    private List<GiveGetEntity.DataBean.GiftsDTO> giftList = new ArrayList<>();
    /**
     * The same list instances are handed to the adapters on each load and refilled in place, and
     * item clicks index straight into them.
     */
    private List<GiveGetEntity.DataBean.BagsDTO> bagList = new ArrayList<>();

    // 适配器
    private GiftPagerAdapter giftAdapter;
    private BagPagerAdapter bagAdapter;

    /**
     * These views are the children of pointLayout in the same order, so a dot's index equals a
     * pager page position.
     */
    private List<View> pointViews = new ArrayList<>();

    private GiveGetEntity.DataBean.GiftsDTO selectedGift;
    private GiveGetEntity.DataBean.BagsDTO selectedBag;
    /**
     * show() and hide() toggle the visibility of this outer view, not of rootView.
     */
    private ViewGroup container;

    /**
     * Binding and the first load both start inside the constructor, so container and root_view
     * must already hold the inflated panel layout.
     */
    public GiftPanel(ViewGroup container,View root_view, Activity activity, String targetUserId, String remark) {
        this.rootView = root_view;
        this.activity = activity;
        this.container = container;
        this.targetUserId = targetUserId;
        this.remark = remark;

        // 初始化视图
        bindViews(root_view);
    }

    /**
     * The count preset rows and the tvGiveCount toggle work as a pair: opening the picker selects
     * the count text, and choosing a preset closes the picker and clears that selection.
     */
    private void bindViews(View rootView) {
        // 基本控件绑定
        giftTab = rootView.findViewById(cn.chbx.miliao.R.id.tvGift);
        bagTab = rootView.findViewById(cn.chbx.miliao.R.id.tvBag);
        diamondText = rootView.findViewById(cn.chbx.miliao.R.id.tvNumberDiamond);
        rechargeButton = rootView.findViewById(cn.chbx.miliao.R.id.tvRecharge);
        giveCountText = rootView.findViewById(cn.chbx.miliao.R.id.tvGiveCount);
        toGiveButton = rootView.findViewById(cn.chbx.miliao.R.id.tvToGive);
        viewFlipper = rootView.findViewById(cn.chbx.miliao.R.id.viewFlipper);
        pointLayout = rootView.findViewById(cn.chbx.miliao.R.id.pointLayout);
        groupNum = rootView.findViewById(cn.chbx.miliao.R.id.groupNum);
        rootView.findViewById(R.id.layout1).setOnClickListener(this);
        rootView.findViewById(cn.chbx.miliao.R.id.layout10).setOnClickListener(this);
        rootView.findViewById(cn.chbx.miliao.R.id.layout77).setOnClickListener(this);
        rootView.findViewById(cn.chbx.miliao.R.id.layout188).setOnClickListener(this);
        rootView.findViewById(cn.chbx.miliao.R.id.layout365).setOnClickListener(this);

        // A tap on the container hides the panel, but only while it is visible.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = container.getVisibility();
                if (visibility == View.VISIBLE) {
                    hide();
                }

            }
        });
        // A tap on the panel root collapses the count picker if it is open, and clears the count
        // text's selected state with it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupNum.getVisibility() == View.VISIBLE) {
                    groupNum.setVisibility(View.GONE);
                    giveCountText.setSelected(false);
                }
            }
        });

        // 注册点击事件
        giftTab.setOnClickListener(this);
        bagTab.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        giveCountText.setOnClickListener(this);
        toGiveButton.setOnClickListener(this);
        // 设置初始状态
        animateToBag();
        updateTabs();
        // 加载数据
        loadGifts();
    }

    // 加载所有礼物和背包数据
    private void loadGifts() {
        // Everything in the callback runs only on success. Both adapters and their click listeners
        // are built anew on every call, including each call from show().
        ApiClient.request(ApiClient.getService().getGiveInfo(), new ApiClient.ApiCallback<GiveGetEntity>(activity) {
            @Override
            public void onSuccess(@NonNull GiveGetEntity response) {
                // When data is null the lists keep their previous contents, but the adapters below
                // are still rebuilt over them.
                if (response.getData() != null) {
                    Logger2.log("diamonds:" + diamondCount);
                    diamondCount = response.getData().getDiamonds();
                    diamondText.setText("" + diamondCount);
                    Logger2.log("diamonds:" + diamondCount);
                    // The refilled lists show nothing selected, so the old selection goes too.
                    giftList.clear();
                    selectedGift = null;
                    if (response.getData().getGifts() != null && !response.getData().getGifts().isEmpty()) {
                        giftList.addAll(response.getData().getGifts());
                    }
                    bagList.clear();
                    selectedBag = null;
                    if (response.getData().getUserGifts() != null && !response.getData().getUserGifts().isEmpty()) {
                        bagList.addAll(response.getData().getUserGifts());
                    }
                }
                // 设置礼物适配器
                ViewPager viewPager1 = rootView.findViewById(cn.chbx.miliao.R.id.viewPager1);

                // The click position is used as an index into giftList. The loop leaves exactly
                // one item flagged, so a tap on position 2 of 5 sets index 2 true and the other
                // four false, and refresh redraws the marks.
                giftAdapter = new GiftPagerAdapter(activity, giftList, new PageSelectHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Logger2.log("position:"+position);
                        for (int i = 0; i < giftList.size(); i++) {
                            giftList.get(i).isSelect = (i == position);
                        }
                        selectedGift = giftList.get(position);
                        selectedGiftId = giftList.get(position).getGiftId();
                        giftAdapter.refresh();
                    }
                });
                viewPager1.setAdapter(giftAdapter);
                // loadGifts runs again on every show(), so the old listeners are cleared first.
                // Without this, each reload would add another listener to the same pager.
                viewPager1.clearOnPageChangeListeners();
                viewPager1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // The current item already points at the target page while settling,
                        // so the dot moves when the swipe is released rather than after the
                        // scroll stops.
                        if (state == ViewPager.SCROLL_STATE_SETTLING) {
                            int currentItem = viewPager1.getCurrentItem();
                            updatePointSelection(currentItem); // 更新指示器状态
                        }
                    }
                });
                // The bag pager repeats the gift pager's setup for bagList, selectedBag and
                // selectedBagId.
                ViewPager viewPager2 = rootView.findViewById(cn.chbx.miliao.R.id.viewPager2);
                bagAdapter = new BagPagerAdapter(activity, bagList, new PageSelectHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Logger2.log("position:"+position);
                        for (int i = 0; i < bagList.size(); i++) {
                            bagList.get(i).isSelect = (i == position);
                        }
                        selectedBag = bagList.get(position);
                        selectedBagId = bagList.get(position).getGiftId();
                        bagAdapter.refresh();
                    }
                });
                viewPager2.setAdapter(bagAdapter);
                viewPager2.clearOnPageChangeListeners();
                viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_SETTLING) {
                            int currentItem = viewPager2.getCurrentItem();
                            updatePointSelection(currentItem); // 更新指示器状态
                        }
                    }
                });
                // 更新标签
                updateTabs();
            }
        });
    }

    // 设置赠送数量并收起数量选择
    private void setGiveCount(int count) {
        giveCount = count;
        giveCountText.setText("" + giveCount);
        groupNum.setVisibility(View.GONE);
        giveCountText.setSelected(false);
    }

    // 显示面板
    public void show() {
        // The panel becomes visible before the reload answers, so the old lists and balance show
        // until the new data arrives.
        container.setVisibility(View.VISIBLE);
        // 重新加载数据
        loadGifts();
    }

    // 隐藏面板
    public void hide() {
        // While the activity is finishing, the container is left as it is.
        if (activity instanceof Activity) {
            if (!activity.isFinishing()) {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cn.chbx.miliao.R.id.tvGift) {
            currentTab = TAB_GIFT;
            animateToGift();
            updateTabs();
        } else if (id == cn.chbx.miliao.R.id.tvBag) {
            currentTab = TAB_BAG;
            animateToBag();
            updateTabs();
        } else if (id == cn.chbx.miliao.R.id.tvRecharge) {
            RechargeDiamondActivity.start(activity);
        } else if (id == R.id.layout1) {
            setGiveCount(1);
        } else if (id == cn.chbx.miliao.R.id.layout10) {
            setGiveCount(10);
        } else if (id == cn.chbx.miliao.R.id.layout77) {
            setGiveCount(77);
        } else if (id == cn.chbx.miliao.R.id.layout188) {
            setGiveCount(188);
        } else if (id == cn.chbx.miliao.R.id.layout365) {
            setGiveCount(365);
        } else if (id == cn.chbx.miliao.R.id.tvToGive) {
            // 立即赠送事件处理
            if (currentTab == TAB_GIFT) {
                if (selectedGift != null && selectedGiftId > 0) {
                    if (giveCount <= 0) {
                        ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_num));
                        return;
                    }
                    if (TextUtils.isEmpty(targetUserId)) {
                        ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_tip_no_target));
                        return;
                    }
                    int total = giveCount * selectedGift.getPrice();
                    if (this.diamondCount < total) {
                        ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_money));
                        return;
                    }
                    // These are read before the request, so the callback uses the gift that was
                    // actually sent even if a reload sets selectedGift to null in the meantime.
                    String animate = selectedGift.getAnimate();
                    String image = selectedGift.getImage();
                    ApiClient.request(ApiClient.getService().sendGift(selectedGiftId, giveCount, targetUserId, remark), new ApiClient.ApiCallback<ResultEntity>(activity) {
                        @Override
                        public void onSuccess(@NonNull ResultEntity response) {
                            // On success the panel closes, then the animation is preferred over
                            // the image, and a toast appears only when both are empty.
                            hide(); // 关闭赠送页面
                            // 处理成功响应 跳转到礼物动画页面
                            if (!TextUtils.isEmpty(animate)) {
                                RouteHelper.open(activity, animate);
                            } else if (!TextUtils.isEmpty(image)) {
                                RouteHelper.open(activity, image);
                            } else {
                                ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_give_success));
                            }
                            // 通知刷新礼物视图
                            EventBus.getDefault().post("REFRESH_GIFTS_VIEW");
                        }
                    });
                } else {
                    ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_gift));
                    return;
                }
            } else if (currentTab == TAB_BAG) {
                // The bag branch has no balance check. It sends selectedBagId through sendBagGift
                // and otherwise mirrors the gift branch, success handling included.
                if (selectedBag != null && selectedBagId > 0) {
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
                    ApiClient.request(ApiClient.getService().sendBagGift(selectedBagId, giveCount, targetUserId, remark), new ApiClient.ApiCallback<ResultEntity>(activity) {
                        @Override
                        public void onSuccess(@NonNull ResultEntity response) {
                            hide(); // 关闭赠送页面
                            // 处理成功响应 跳转到礼物动画页面
                            if (!TextUtils.isEmpty(animate)) {
                                RouteHelper.open(activity, animate);
                            } else if (!TextUtils.isEmpty(image)) {
                                RouteHelper.open(activity, image);
                            } else {
                                ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_give_success));
                            }
                            // 通知刷新礼物视图
                            EventBus.getDefault().post("REFRESH_GIFTS_VIEW");
                        }
                    });
                } else {
                    ToastHelper.show(AppContext.context.getString(cn.chbx.miliao.R.string.aml_str_no_choose_bag));
                    return;
                }
            }
        } else if (id == cn.chbx.miliao.R.id.tvGiveCount) {
            // This toggles the count picker, and the count text's selected state always follows
            // the picker's visibility.
            if (groupNum.getVisibility() != View.GONE) {
                groupNum.setVisibility(View.GONE);
                giveCountText.setSelected(false);
            } else {
                groupNum.setVisibility(View.VISIBLE);
                giveCountText.setSelected(true);
            }
        }
    }

    // 更新标签样式和显示状态
    private void updateTabs() {
        // 更新选中状态
        giftTab.setSelected(currentTab == TAB_GIFT);
        bagTab.setSelected(currentTab == TAB_BAG);

        // 切换页面显示
        viewFlipper.setDisplayedChild(currentTab == TAB_GIFT ? 0 : 1);

        // 更新分页指示器
        if (currentTab == TAB_GIFT && giftAdapter != null) {
            // At least one dot is shown even when the adapter has no pages. The highlight follows
            // the page the pager is showing.
            int count = Math.max(1, giftAdapter.getPageCount());
            createPoints(count);
            updatePointSelection(((ViewPager) rootView.findViewById(cn.chbx.miliao.R.id.viewPager1)).getCurrentItem());
        }
        // Only the active tab's adapter sizes the dots. If that adapter does not exist yet, the
        // dots from before stay unchanged.
        if (currentTab == TAB_BAG && bagAdapter != null) {
            int count = Math.max(1, bagAdapter.getPageCount());
            createPoints(count);
            updatePointSelection(((ViewPager) rootView.findViewById(cn.chbx.miliao.R.id.viewPager2)).getCurrentItem());
        }
    }

    /**
     * These only set the slide direction for the next page change. onClick calls this before
     * updateTabs switches the child, so the switch picks up the new direction.
     */
    private void animateToGift() {
        viewFlipper.setInAnimation(activity, R.anim.slide_in_left);
        viewFlipper.setOutAnimation(activity, R.anim.slide_out_right);
    }

    private void animateToBag() {
        viewFlipper.setInAnimation(activity, R.anim.slide_in_right);
        viewFlipper.setOutAnimation(activity, R.anim.slide_out_left);
    }

    /**
     * The old dots are dropped on every call, so earlier highlight state is lost and
     * updatePointSelection must run after this to mark the current page.
     */
    private void createPoints(int count) {
        pointViews.clear();
        pointLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageViewPoint pv = new ImageViewPoint(activity);
            pointViews.add(pv);
        }
        for (int i = 0; i < pointViews.size(); i++) {
            pointLayout.addView(pointViews.get(i));
        }
    }

    /**
     * An out-of-range position is ignored. For example, position 3 with 3 dots changes nothing,
     * and an empty adapter still gets one dot at position 0.
     */
    private void updatePointSelection(int position) {
        if (position >= pointViews.size() || position < 0) {
            return; // 防止越界
        }
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(i).setSelected(position == i);
        }
    }
}
