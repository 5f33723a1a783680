/*
 * Runs a video-matching screen: the user starts a match request, and a matching animation shows
 * until the match is stopped by the user, by a 30-second timeout, by a server event or by a failed
 * request. A static matchState moves from IDLE to MATCHING, then MATCHED, then FINISHED and back
 * to IDLE, and handleBack reads it to decide whether back closes the screen or only stops a
 * pending match. Because matchState is static, every instance shares it and it outlives any one
 * activity. The timeout countdown starts only after the server accepts the match.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import api.ApiClient;

import account.AppUtil;

import app.tracker.EventTracker;


import app.dialog.ConfirmDialog;
import app.dialog.PrivacyVideoDialog;

import storage.AppPreferences;

import common.ContextHolder;
import common.ToastHelper;

public class VideoMatchActivity extends BaseAppCompatActivity {
    public static final int STATE_MATCHING = 1;
    public static final int STATE_MATCHED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_IDLE = 0;// 未开始
    private ImageView imgHelp, imgReturn, gifUFO, imgMan, gifImageView1, imgMan1;
    private View layoutMatching;
    private CountDownTimer matchTimer;
    private TextView tvStartMatch;
    /**
     * Tracks whether matchTimer is counting, so stopMatchCountdown cancels it at most once per
     * start.
     */
    private boolean timerRunning = false;
    private static int matchState;

    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, VideoMatchActivity.class);
        context.startActivity(intent);
    }

    private void startMatchCountdown() {
        // Created once and reused. Later calls only restart it through restartMatchCountdown.
        if (matchTimer == null) {
            // Runs 30 s with one-second ticks; onTick does nothing, so only onFinish matters.
            matchTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When 30 s pass with the match still pending, the match is stopped.
                    // stopMatching already cancels the timer, so the following stop call does
                    // nothing.
                    stopMatchIfPending();
                    stopMatchCountdown();
                }
            };
        }
        restartMatchCountdown();
    }

    /**
     * CountDownTimer.start counts again from the full 30 s, so each accepted match gets a fresh
     * timeout.
     */
    private void restartMatchCountdown() {
        if (matchTimer != null) {
            timerRunning = true;
            matchTimer.start();
        }
    }

    /**
     * Used by both the return icon and the hardware back key. In IDLE or FINISHED the screen
     * closes; while MATCHING or MATCHED a press only stops the match and sets FINISHED, so a
     * second press is needed to leave.
     */
    private void handleBack() {
        if (matchState == STATE_IDLE || matchState == STATE_FINISHED) {
            if (!isFinishing()) finish();
        } else {
            stopMatchIfPending();
        }
    }

    /**
     * The dialog and the RealAuthActivity it opens both use ContextHolder's top activity rather
     * than this one.
     */
    private void showRealAuthDialog() {
        new ConfirmDialog(ContextHolder.getTopActivity(), R.layout.layout_smrz_tip_dialog)
                .setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RealAuthActivity.start(ContextHolder.getTopActivity());
                    }
                })
                .show();
    }

    /**
     * Stops a match that is MATCHING or MATCHED. In any other state it does nothing.
     */
    private void stopMatchIfPending() {
        if (matchState == STATE_MATCHING || matchState == STATE_MATCHED) {
            stopMatching();
        }
    }

    private void stopMatchCountdown() {
        if (matchTimer != null && timerRunning) {
            timerRunning = false;
            matchTimer.cancel();
        }
    }

    /**
     * State and UI switch to matching before the request is sent, so a back press while it is in
     * flight already stops the match. The avatar loads only when user info exists.
     */
    private void beginMatching() {
        matchState = STATE_MATCHING;
        imgReturn.setImageResource(R.mipmap.icon_close_x1);
        tvStartMatch.setVisibility(View.GONE);
        layoutMatching.setVisibility(View.VISIBLE);
        imgMan1.setVisibility(View.GONE);
        gifUFO.setVisibility(View.VISIBLE);
        if (AppUtil.getUserInfo() != null)
            ToastHelper.loadImage(getActivity(), imgMan, AppUtil.getUserInfo().getAvatarUrl());
        ApiClient.request(ApiClient.getService().videoMatch(),
                new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the pending match is stopped first. Code 506 then goes to
                        // EventTracker.track; any other code shows the real-auth dialog only for a
                        // user whose gender is 2 and who is not marked as a real person.
                        super.onError(msg);
                        stopMatchIfPending();
                        if (code == 506) {
                            EventTracker.track(ContextHolder.getTopActivity());
                        } else if (AppUtil.getGender() == 2 && !AppUtil.getUserInfo().getIsRealPeople()) {
                            showRealAuthDialog();
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull ResultEntity data) {
                        // Only a server-accepted match becomes MATCHED and arms the 30 s timeout.
                        matchState = STATE_MATCHED;
                        startMatchCountdown();
                    }
                });
    }

    /**
     * Stops matching. The UI is reset and the state set to FINISHED at once. IDLE is set only if
     * the server accepts the stop and no new match has begun since. On error the state stays
     * FINISHED, which handleBack also treats as closable.
     */
    private void stopMatching() {
        matchState = STATE_FINISHED;
        imgReturn.setImageResource(R.mipmap.icon_left_arrow);
        tvStartMatch.setVisibility(View.VISIBLE);
        imgMan1.setVisibility(View.VISIBLE);
        layoutMatching.setVisibility(View.GONE);
        gifUFO.setVisibility(View.GONE);
        // Resource id 0 clears the avatar loaded by beginMatching.
        imgMan.setImageResource(0);
        ApiClient.request(ApiClient.getService().stopVideoMatch(),
                new ApiClient.ApiCallback<ResultEntity>(true) {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }

                    @Override
                    public void onSuccess(@NonNull ResultEntity data) {
                        if (matchState == STATE_FINISHED) matchState = STATE_IDLE;
                    }
                });
        // The timer is cancelled after the stop request is sent; the timerRunning guard makes this
        // a no-op when no countdown is running.
        stopMatchCountdown();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleBarBackground(R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_video_match));
        setStatusBarStyle(false, R.color.base_violet_plus);
        if (AppUtil.getUserInfo() == null) {
            ToastHelper.handleNoUser();
            finish();
            return;
        }
        imgHelp = findViewById(R.id.imgHelp);
        tvStartMatch = findViewById(R.id.tvStartMatch);
        layoutMatching = findViewById(R.id.layoutMatching);
        imgReturn = findViewById(R.id.imgReturn);
        imgMan = findViewById(R.id.imgMan);
        imgMan1 = findViewById(R.id.imgMan1);
        gifUFO = findViewById(R.id.gifUFO);
        gifImageView1 = findViewById(R.id.gifImageView1);
        imgReturn.setOnClickListener(this);
        imgHelp.setOnClickListener(this);
        tvStartMatch.setOnClickListener(this);
        ToastHelper.loadGif(getActivity(), gifImageView1, R.drawable.gif_video_match_back);
        ToastHelper.loadGif(getActivity(), gifUFO, R.drawable.gif_video_match_ufo);
    }

    /**
     * Cancelling the countdown keeps onFinish from running after destroy; a pending match is not
     * stopped on the server here. The four image views are cleared and EventTracker.report is
     * called with "4".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMatchCountdown();
        ToastHelper.clear(gifImageView1, gifUFO, imgMan1, imgMan);
        EventTracker.report("4");
    }

    /**
     * The first start tap shows the privacy dialog instead of matching. Confirming stores
     * SAVE_VIDEO_PRIVACY and calls performClick, which re-enters this handler, now passes the
     * check and calls beginMatching. Cancelling stores nothing, so the dialog appears again next
     * time.
     */
    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.imgHelp:
                new ConfirmDialog(getActivity(), R.layout.layout_video_match_help_dialog)
                        .show();
                break;
            case R.id.imgReturn:
                handleBack();
                break;
            case R.id.tvStartMatch:
                boolean isSave = AppPreferences.getInstance().getBoolean("SAVE_VIDEO_PRIVACY");
                if (!isSave) {
                    new PrivacyVideoDialog(getActivity())
                            .setSureListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppPreferences.getInstance().putBoolean("SAVE_VIDEO_PRIVACY", true);
                                    findViewById(R.id.tvStartMatch).performClick();
                                }
                            })
                            .setCancelListener(null)
                            .show();
                    return;
                }
                beginMatching();
                break;
            default:
                break;
        }
    }

    /**
     * The back key is always consumed and routed to handleBack; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_match;
    }

    /**
     * Either match event ends a MATCHING or MATCHED match; in IDLE or FINISHED stopMatchIfPending
     * does nothing.
     */
    @Override
    public void onEvent(String action) {
        if (action.equals("GET_VIDEO_MATCH") || action.equals("GET_VIDEO_MATCH_FAIL")) {
            stopMatchIfPending();
        }
    }
}
