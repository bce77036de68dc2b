/*
 * A full-screen image page that passes every touch on its image view to a GestureDetector, with
 * the activity itself as the gesture listener. Every gesture callback ignores its event, so no
 * gesture changes the screen.
 */
package com.zalrara.netphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fourcall.R;

public class ShowImage extends Activity implements GestureDetector.OnGestureListener,
        View.OnTouchListener {

    /**
     * This detector is built with the activity as both its context and its listener, so each
     * callback below receives the gestures detected from the events that onTouch passes in.
     */
    GestureDetector gestureDetector=new GestureDetector(this);
    private static ImageView imageView=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashregister);
        imageView = (ImageView) findViewById(R.id.splash_image);
        imageView.setOnTouchListener(this);
        imageView.setLongClickable(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
         // A fling counts as a swipe only when the horizontal travel is more than 120 pixels in
         // either direction. The method returns false in both cases.
         if (e1.getX() - e2.getX() > 120) {
         velocityX = Math.abs(velocityX);
         } else if (e2.getX() - e1.getX() > 120) {
         velocityX = Math.abs(velocityX);
         }
         return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

}
