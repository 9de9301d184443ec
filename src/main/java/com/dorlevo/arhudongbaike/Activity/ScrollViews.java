/*
 * A ScrollView that passes mostly horizontal drags to its children, so horizontal lists inside it
 * can scroll while vertical drags still scroll the page. It adds up horizontal and vertical
 * movement from the last ACTION_DOWN and does not intercept once horizontal travel exceeds
 * vertical.
 */
package com.dorlevo.arhudongbaike.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

@SuppressLint("AppCompatCustomView")
public class ScrollViews extends ScrollView {

    private float xDistance;
    private float yDistance;

    private float xLast;
    private float yLast;

    public ScrollViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViews(Context context) {
        super(context);
    }

    //横向滑动距离大于纵向时返回false，不拦截，交给子视图处理
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Totals start over with each new touch, so earlier gestures do not affect this
                // one.
                xDistance = yDistance = 0f;

                xLast = ev.getX();

                yLast = ev.getY();

                break;

            case MotionEvent.ACTION_MOVE:

                final float curX = ev.getX();

                final float curY = ev.getY();

                xDistance += Math.abs(curX - xLast);

                yDistance += Math.abs(curY - yLast);

                xLast = curX;

                yLast = curY;

                // Example: moves of (+10, +2) then (+5, +1) give xDistance 15 and yDistance 3, so
                // the child keeps the event; ties fall through to ScrollView.
                if(xDistance > yDistance){
                    return false;
                }

        }

        return super.onInterceptTouchEvent(ev);
    }
}
