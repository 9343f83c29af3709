/*
 * Stand-in for com.baoyz.widget.PullRefreshLayout (not served by any registry): a pull-to-refresh
 * layout handed on to the support library's SwipeRefreshLayout. setColorSchemeColors(int...) gets
 * drawable ids (R.mipmap.loading_bee...) from the app: any int is taken as a colour, so they draw
 * as some colour and don't crash.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
