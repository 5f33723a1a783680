/*
 * Cycles a banner through recent gift records, one at a time. Records arrive through the static
 * enqueueBean, from any caller or from getLastTV, into a queue shared by every instance and
 * guarded by cacheLock. showNextBean takes the oldest queued record, fills the sender, receiver
 * and gift views, and plays a slide-in whose end schedules the next call five seconds later, so
 * the views refresh in a loop until dismiss stops it. When nothing is queued and nothing has been
 * shown yet, the view hides, requests the latest record and retries after the same delay.
 */
package com.example.moliao.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.moliao.R;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.UserDetailsActivity;
import com.example.moliao.model.moliao.TVbeanEntity;

import java.util.LinkedList;

import api.ApiClient;

import account.AppUtil;

import util.FastClickGuard;

import common.ToastHelper;

public class TVPopView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private View rootView;
    //动画
    private Animation slideInAnimation;
    private TextView sendNameText;
    private TextView giftNameText;
    private TextView resNameText;
    private TextView upHelpText;
    private ImageView sendPortrait;
    private ImageView gift1Image;
    private ImageView gift2Image;
    private TVbeanEntity.DataBean currentBean;
    /**
     * Newest records sit at the head (push) and the oldest at the tail, so both trimming and
     * display take from the tail.
     */
    private static final LinkedList<TVbeanEntity.DataBean> recentBeans = new LinkedList<>();
    /**
     * Guards recentBeans, since enqueueBean is static and reachable from any caller as well as
     * from the display loop.
     */
    private static final Object cacheLock = new Object();
    private Handler handler;
    /**
     * Only queues the fetched record; it is shown by the next scheduled showNextBean, not
     * immediately. Errors are ignored, so the empty-queue branch of showNextBean simply asks again
     * on its next pass.
     */
    private void getLastTV(){
        ApiClient.request(ApiClient.getService().getLastTv(), new ApiClient.ApiCallback<TVbeanEntity>(true) {
            @Override
            public void onSuccess(@NonNull TVbeanEntity data) {
                if(data.getData() != null){
                    enqueueBean(data.getData());
                }
            }
            @Override
            public void onError(String error) {

            }
        });
    }
    // 最多保留 20 条
    public static void enqueueBean(TVbeanEntity.DataBean bean) {
        if (bean == null) return;
        synchronized (cacheLock) {
            recentBeans.push(bean);
            if (recentBeans.size() > 20) {
                recentBeans.pollLast();
            }
        }
    }

    public TVPopView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TVPopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TVPopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public TVPopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * The inflated layout fills this view and all five clickable views share one handler;
     * showNextBean runs last so display starts as soon as the view is constructed.
     */
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_tv_pop, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        addView(rootView);
        sendNameText = rootView.findViewById(R.id.tvSendName);
        giftNameText = rootView.findViewById(R.id.tvGiftName);
        resNameText = rootView.findViewById(R.id.tvResName);
        upHelpText = rootView.findViewById(R.id.tvUpTVHelp);
        sendPortrait = rootView.findViewById(R.id.imgSendPortrait);
        gift1Image = rootView.findViewById(R.id.imgGift1);
        gift2Image = rootView.findViewById(R.id.imgGift2);
        sendPortrait.setOnClickListener(this);
        sendNameText.setOnClickListener(this);
        resNameText.setOnClickListener(this);
        giftNameText.setOnClickListener(this);
        upHelpText.setOnClickListener(this);
        showNextBean();
    }
    /**
     * Once true, this view shows no further records.
     */
    private boolean dismissed = false;
    /**
     * The handler is created lazily, and the 5000 ms delay counts from the end of a slide-in or
     * from an empty-queue check.
     */
    private void scheduleNextBean() {
        if (handler == null) handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dismissed) return;
                showNextBean();
            }
        }, 5000);
    }

    private void showNextBean() {
        synchronized (cacheLock) {
            if (recentBeans.isEmpty()) {
                // Queue empty and nothing shown yet: hide, fetch and poll again later. If a record
                // was shown before, it is kept and shown again instead.
                if (currentBean == null) {
                    setVisibility(View.GONE);
                    getLastTV();
                    scheduleNextBean();
                    return;
                }
            } else {
                // pollLast takes the oldest retained record, so queued records are shown in
                // arrival order.
                currentBean = recentBeans.pollLast();
            }
        }
        setVisibility(View.VISIBLE);
        if (currentBean == null) return;
        ToastHelper.loadImage(context, sendPortrait, currentBean.getAvatarUrl());
        ToastHelper.loadImageSized(context, gift1Image, currentBean.getImage(), 30, 30);
        ToastHelper.loadImageSized(context, gift2Image, currentBean.getImage(), 30, 30);

        String sendName = currentBean.getNickname();
        String resName = currentBean.getReceivingNickname();
        String giftName = currentBean.getGifName();
        sendNameText.setText(sendName);
        resNameText.setText(resName);
        giftNameText.setText(giftName);
        // Built once and reused; its end listener drives the next showNextBean, so every completed
        // slide-in keeps the loop going.
        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_down);
            LinearInterpolator interpolator = new LinearInterpolator();
            slideInAnimation.setInterpolator(interpolator);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    scheduleNextBean();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        rootView.startAnimation(slideInAnimation);
    }

    @Override
    public void onClick(View v) {
        if (FastClickGuard.isFastClick()) {
            return;
        }
        // Clicks before any record has been shown do nothing.
        if (currentBean == null) return;
        int id = v.getId();
        switch (id) {
            // Portrait and name both open the sender's profile; the cast requires this view to be
            // created with an Activity context.
            case R.id.imgSendPortrait:
            case R.id.tvSendName:
                // 发送方 userId
                UserDetailsActivity.start((Activity) context, String.valueOf(currentBean.getUserId()));
                break;
            case R.id.tvGiftName:
                // Copies the gift name instead of opening a screen.
                ToastHelper.copyText(currentBean.getGifName());
                break;
            case R.id.tvResName:
                // 接收方 userId
                UserDetailsActivity.start((Activity) context, String.valueOf(currentBean.getReceivingUserId()));
                break;
            case R.id.tvUpTVHelp:
                // The help page address carries the current user's id as a query parameter.
                String url = "http://www.chatapp.example/app/H5/yq/sds.html?userId=" + AppUtil.getUserId();
                PublicWebViewActivity.start(context, "如何上电视", url);
                break;
        }
    }

    /**
     * 停止后续展示
     */
    public void dismiss() {
        // The flag also stops a runnable scheduled after the removal below, such as one posted by
        // a slide-in that ends later.
        dismissed = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
