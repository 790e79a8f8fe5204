/*
 * Hides a TextView once a timer started by the caller runs out; ticks do nothing, so the interval
 * matters only to CountDownTimer itself.
 */
package com.privedor.time;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * 提示文字的显示时间：计时结束后隐藏TextView
 */
public class CountDownShow extends CountDownTimer {

    private TextView textView;

    public CountDownShow(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // GONE also removes the view's space from the layout.
        textView.setVisibility(View.GONE);
    }
}
