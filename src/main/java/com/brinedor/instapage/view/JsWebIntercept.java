/*
 * FrameLayout that decides whether to take touch events from its children by feeding each
 * intercepted event to a GestureDetector built around JsWebGestureDetector. Apart from that, touch
 * events are only logged and passed to the default FrameLayout handling.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Desc: 截获webview的控件
 */
public class JsWebIntercept extends FrameLayout {

    private Context context;
    GestureDetector gestureDetector=null;

    public JsWebIntercept(Context context) {
        super(context);
        this.context = context;
    }

    public JsWebIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must run before any touch reaches onInterceptTouchEvent, which uses gestureDetector without
     * a null check.
     */
    public void createGesture(JsWebGestureDetector.InterceptListener listener){


        JsWebGestureDetector gd=new JsWebGestureDetector(context,
                listener);
        gestureDetector=new GestureDetector(context, gd);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // DOWN 和 MOVE 会继续落入后续的日志分支
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                Log.e("JsWebIntercept---onInterceptTouchEvent---DOWN","event");

            case MotionEvent.ACTION_MOVE:

                Log.e("JsWebIntercept---onInterceptTouchEvent---MOVE","event");

            case MotionEvent.ACTION_UP:
                Log.e("JsWebIntercept---onInterceptTouchEvent---UP","event");
                break;


        }

        // A true result claims the gesture, so its later events go to this view's onTouchEvent
        // instead of to the children.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
  public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                Log.e("JsWebIntercept---onTouchEvent---DOWN","sss");

                break;

            case MotionEvent.ACTION_MOVE:

                Log.e("JsWebIntercept---onTouchEvent---MOVE","sss");
                break;

            case MotionEvent.ACTION_UP:
                Log.e("JsWebIntercept---onTouchEvent---UP","sss");
                break;


        }
        // Apart from logging, handling is left to FrameLayout.
        return super.onTouchEvent(event);
    }
}
