package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for Android-SpinKit's SpinKitView, which no reachable registry serves: a plain
 * indeterminate ProgressBar that the layouts can inflate.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        // Style and colour attributes go unread here; the library draws the chosen spinner style.
        super(context, attrs);
        setIndeterminate(true);
    }
}
