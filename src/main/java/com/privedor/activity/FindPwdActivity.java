/*
 * Resets a forgotten password in two steps. The code button checks the phone and calls sendCode,
 * which asks GetSMS for a code on a worker thread and hands the button to the CountDown on
 * success. An SMSObserver, registered on the SMS content URI in onCreate and unregistered in
 * onDestroy, fills the code field when a message arrives. The reset button checks phone, password
 * and code, runs Find.findPwd on a worker thread and finishes on success. Both paths keep their
 * loading dialog in the same dialog field.
 */
package com.privedor.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.Find;
import com.privedor.event.GetSMS;
import com.privedor.time.CountDown;
import com.privedor.util.CustomerDiglog;
import com.privedor.util.SMSObserver;

/**
 * 找回密码界面: a code is sent to the phone by SMS, then phone, code and new password reset the
 * password. The screen closes on success.
 */
public class FindPwdActivity extends ParentActivity implements View.OnClickListener {

    private LinearLayout back_findpwd;
    private EditText edphone_findpwd, edyanzhengma_findpwd, edpwd_findpwd;
    private Button btnyanzhengma_findpwd, btnfindpwd;
    private CountDown countDown;
    private SMSObserver smsObserver;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_findpwd);
        back_findpwd = (LinearLayout) findViewById(R.id.back_findpwd);
        edphone_findpwd = (EditText) findViewById(R.id.edphone_findpwd);
        edyanzhengma_findpwd = (EditText) findViewById(R.id.edyanzhengma_findpwd);
        edpwd_findpwd = (EditText) findViewById(R.id.edpwd_findpwd);
        btnyanzhengma_findpwd = (Button) findViewById(R.id.btnyanzhengma_findpwd);
        btnfindpwd = (Button) findViewById(R.id.btnfindpwd);
        back_findpwd.setOnClickListener(this);
        btnyanzhengma_findpwd.setOnClickListener(this);
        btnfindpwd.setOnClickListener(this);
        // With COUNT 60000 and INTERVAL 1000 the button counts down 60 seconds in one-second
        // ticks; the same object is started again on each successful send.
        countDown = new CountDown(Global.COUNT, Global.INTERVAL, btnyanzhengma_findpwd);

        //收到短信验证码后自动填入
        smsObserver = new SMSObserver(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only MSG_CODE messages are used. msg.obj goes through String.valueOf, so a null
                // obj would appear as the text "null".
                if (msg.what == SMSObserver.MSG_CODE) {
                    edyanzhengma_findpwd.setText(String.valueOf(msg.obj));
                }
            }
        });
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, even for back, so each case sees the text
        // exactly as it was at the click.
        final String phone = edphone_findpwd.getText().toString();
        final String yanzhengma = edyanzhengma_findpwd.getText().toString();
        final String password = edpwd_findpwd.getText().toString();
        switch (v.getId()) {
            case R.id.back_findpwd:
                finish();
                break;
            case R.id.btnyanzhengma_findpwd:
                if (TextUtils.isEmpty(phone)) {
                    Comm.toastMessage("手机号不能为空哦!");
                } else if (phone.length() != 11) {
                    Comm.toastMessage("请输入正确的手机号!");
                } else {
                    sendCode(phone);
                }
                break;
            case R.id.btnfindpwd:
                // The same checks, in the same order, as InfoFillActivity.
                if (TextUtils.isEmpty(phone)) {
                    Comm.toastMessage("手机号不能为空!");
                } else if (phone.length() != 11) {
                    Comm.toastMessage("请输入正确的手机号!");
                } else if (TextUtils.isEmpty(password)) {
                    Comm.toastMessage("密码不能为空!");
                } else if (password.length() < 6) {
                    Comm.toastMessage("密码不能低于6位!");
                } else if (TextUtils.isEmpty(yanzhengma)) {
                    Comm.toastMessage("验证码不能为空!");
                } else if (yanzhengma.length() != 6) {
                    Comm.toastMessage("请输入六位验证码!");
                } else {
                    dialog = CustomerDiglog.getInstance().createLoadingDialog(this, "请稍等...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // findPwd calls the server, so it stays off the UI thread; the screen
                            // closes only when it returns true.
                            if (Find.findPwd(FindPwdActivity.this, phone, yanzhengma, password)) {
                                FindPwdActivity.this.finish();
                            }
                            // Dismissed after either result.
                            dialog.dismiss();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The button stays disabled while the code is sent; on success countDown takes it over, on
     * failure it is enabled again.
     */
    private void sendCode(final String phone) {
        // Disabling first stops a second send while this one is running.
        btnyanzhengma_findpwd.setEnabled(false);
        btnyanzhengma_findpwd.setText("正在发送中...");
        // Kept in the shared dialog field; the worker below dismisses it.
        dialog = CustomerDiglog.getInstance().createLoadingDialog(this, "请稍等...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // FINDPWD_TYPE (2) marks the code as one for password recovery, unlike
                // REGISTE_TYPE (1) for binding a phone.
                final boolean sent = GetSMS.getVerificationCode(FindPwdActivity.this, phone, Global.FINDPWD_TYPE);
                // The result is posted to the button so the count-down start or the re-enable runs
                // on the UI thread.
                btnyanzhengma_findpwd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sent) {
                            countDown.start();
                        } else {
                            btnyanzhengma_findpwd.setEnabled(true);
                            btnyanzhengma_findpwd.setText("获取验证码");
                        }
                    }
                });
                // The dismiss runs on the worker right after posting, so the dialog can close
                // before the posted runnable runs.
                dialog.dismiss();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the observer stops receiving SMS changes once the
        // screen is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
    }
}
