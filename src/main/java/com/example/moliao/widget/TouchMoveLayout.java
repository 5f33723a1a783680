/*
 * Lets the user drag the first child inside this layout and treats a short drag as a click. After
 * the first layout pass, attachDragListener places the child near the bottom-right corner and
 * installs a touch listener that moves it by changing its left and top margins. Each drag starts
 * from the margins and raw screen coordinates recorded on ACTION_DOWN, and every move clamps the
 * margins so the child stays inside the parent.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import log.Logger2;

import common.AppContext;

import display.DensityUtil;

public class TouchMoveLayout extends FrameLayout {
    private Context context;
    private View childView;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    private float startX;
    private float startY;
    /**
     * Child margins at ACTION_DOWN; moves offset from these and ACTION_UP compares against them.
     */
    private float baseX;
    private float baseY;

    public TouchMoveLayout(@NonNull Context context) {
        super(context);
        this.context = context;
        positionAfterLayout();
    }
    public TouchMoveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        positionAfterLayout();
    }

    public TouchMoveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        positionAfterLayout();
    }

    public TouchMoveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        positionAfterLayout();
    }

    /**
     * Posted so it runs after children are added and measured, when getChildAt(0) and the widths
     * are usable.
     */
    private void positionAfterLayout(){
        post(new Runnable() {
            @Override
            public void run() {
                attachDragListener();
            }
        });
    }

    private void attachDragListener() {
        childView = getChildAt(0);
        if(childView == null){
            return;
        }
        // The child must carry FrameLayout.LayoutParams; if it has none, a wrap-content set is
        // created and applied on the first move.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childView.getLayoutParams();
        if(params == null){
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        }
        // Example: a 1080 px wide layout with a 200 px child gets leftMargin 1080 - 200 - 10dp;
        // the top margin likewise leaves 30dp below the child.
        if(TouchMoveLayout.this.getVisibility() == VISIBLE){
            params.leftMargin = this.getWidth() - childView.getWidth() - DensityUtil.dp(AppContext.context,10);
            params.topMargin = this.getHeight() - childView.getHeight() - DensityUtil.dp(AppContext.context,30);
            childView.setLayoutParams(params);
        }
        FrameLayout.LayoutParams finalParams = params;
        childView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        baseX = finalParams.leftMargin;
                        baseY = finalParams.topMargin;
                        startX = motionEvent.getRawX();
                        startY = motionEvent.getRawY();
                        // Returning true claims the gesture so the later MOVE and UP events reach
                        // this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float x = motionEvent.getRawX();
                        float y = motionEvent.getRawY();
                        // Example: baseX 100, down at raw 500, now at 560 gives 160; with a 400 px
                        // parent and 100 px child it caps at 300, and below 0 it becomes 0.
                        int hengX = (int) (baseX + x - startX);
                        if(hengX > (TouchMoveLayout.this.getWidth() - childView.getWidth())){
                            hengX = TouchMoveLayout.this.getWidth() - childView.getWidth();
                        }
                        if(hengX < 0){
                            hengX = 0;
                        }
                        int zongY = (int) (baseY + y - startY);
                        if(zongY > (TouchMoveLayout.this.getHeight() - childView.getHeight())){
                            zongY = TouchMoveLayout.this.getHeight() - childView.getHeight();
                        }
                        if(zongY < 0){
                            zongY = 0;
                        }
                        Logger2.log("baseX:"+baseX,"baseY:"+baseY,"startX:"+startX,"startY:"+startY);
                        finalParams.leftMargin = hengX;
                        finalParams.topMargin = zongY;
                        childView.setLayoutParams(finalParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        int uphengX = finalParams.leftMargin;
                        int upzongY = finalParams.topMargin;
                        // Compares final margins with those at ACTION_DOWN, so a drag back near
                        // its start also counts as a click; 16 is in pixels.
                        if(Math.abs(upzongY-baseY) < 16 && Math.abs(uphengX-baseX) < 16){//没有滑动的时候是点击
                            view.performClick();//执行点击操作
                        }

                }
                return false;
            }
        });

    }

}
