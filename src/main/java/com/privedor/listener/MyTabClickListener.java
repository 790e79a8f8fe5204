/*
 * Switches the VideoPlayActivity pager to the tab position fixed when the listener was built.
 */
package com.privedor.listener;

import android.view.View;

import com.privedor.activity.VideoPlayActivity;

/***
 *
 *
 * description：tab点击
 */
public class MyTabClickListener implements View.OnClickListener {
    /**
     * Pager position given to the constructor; it never changes afterwards.
     */
    private int index = 0;
    private VideoPlayActivity activity;

    public MyTabClickListener(VideoPlayActivity activity, int i) {
        index = i;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.mPager.setCurrentItem(index);
    }
}
