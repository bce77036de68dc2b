/*
 * Turns a horizontal drag on the intro into a stage change on SlideActivity. The press X is kept
 * on ACTION_DOWN and compared on ACTION_UP. Then position moves one step and the matching show
 * method runs, so position and the visible stage stay in step.
 */
package com.zalrara.netphone;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** 介绍页拖动：向左拖进入下一幕，向右拖回到上一幕（四幕，position 0 到 3；动画进行中不响应） */
public class SlideTouchListener implements View.OnTouchListener {
    private final SlideActivity activity;
    private final float minDistance;
    private float downX;

    public SlideTouchListener(SlideActivity activity, Context context) {
        this.activity = activity;
        // 40 dp in pixels, which is the same physical distance on every screen density; at density
        // 2 it is 80 px.
        this.minDistance = 40 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            return true;
        case MotionEvent.ACTION_UP:
            float dx = event.getRawX() - downX;
            if (!SlideActivity.slideEnabled || Math.abs(dx) < minDistance) return true;
            // A left drag gives a negative dx; for example, from position 2 it moves to 3 and
            // shows the final stage.
            if (dx < 0 && activity.position < 3) {
                activity.position++;
                if (activity.position == 1) activity.showCountdownStage();
                else if (activity.position == 2) activity.showStageFive();
                else activity.showFinalStage();
            } else if (dx > 0 && activity.position > 0) {
                activity.position--;
                if (activity.position == 0) activity.showStageOne();
                else if (activity.position == 1) activity.showStageTwo();
                else activity.showStageThree();
            }
            return true;
        default:
            return true;
        }
    }
}
