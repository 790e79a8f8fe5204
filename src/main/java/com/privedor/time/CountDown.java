/*
 * Drives a verification-code button from a CountDownTimer that the caller starts. Each tick
 * disables the button and shows the whole seconds left, and finishing enables it again.
 */
package com.privedor.time;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复为“获取验证码”
 */
public class CountDown extends CountDownTimer {

    private Button button;

    public CountDown(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so 59999 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
