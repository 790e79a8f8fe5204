/*
 * Registers a new account from three text fields and logs it in on success. Leaving the account
 * field, or leaving the nickname field when it no longer holds the default "无名君", starts a Registe
 * check on a new thread. The register button validates the input locally, stopping at the first
 * failure with a toast. It then calls Registe.regist on a worker thread behind a loading dialog.
 * When that returns true, it calls Login.login with the same account and password and finishes the
 * screen.
 */
package com.privedor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.event.Comm;
import com.privedor.event.Login;
import com.privedor.event.Registe;
import com.privedor.util.CustomerDiglog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册活动类
 *
 * @ClassName:  RegisteredActivity
 */
public class RegisteredActivity extends ParentActivity implements View.OnClickListener {

    private LinearLayout back_registered;
    private EditText account_registered;
    private EditText nickname_registered;
    private EditText password_registered;
    private Button btnregistered;
    private TextView go_login;
    /**
     * Loading dialog for the registration in progress; it is replaced on each button press.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_registered);


        back_registered = (LinearLayout) findViewById(R.id.back_registered);
        account_registered = (EditText) findViewById(R.id.account_registered);

        account_registered
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Each time focus leaves the field, a new thread is started for the check,
                        // so repeated focus changes each start their own thread.
                        if (!hasFocus) {
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Registe.accountUse(account_registered.getText().toString());
                                        }
                                    }
                            ).start();
                        }
                    }
                });

        nickname_registered = (EditText) findViewById(R.id.nickname_registered);
        // The default nickname is filled in, so registration has a nickname even if the field is
        // never touched, and the focus check below skips it.
        nickname_registered.setText("无名君");
        nickname_registered
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The check runs only when focus leaves and the text differs from the
                        // default, so the untouched default is never sent to Registe.nickNameUse.
                        if (!hasFocus && !(nickname_registered.getText()
                                .toString().equals("无名君"))) {
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Registe.nickNameUse(nickname_registered.getText().toString());
                                        }
                                    }
                            ).start();
                        }
                    }
                });

        password_registered = (EditText) findViewById(R.id.password_registered);
        btnregistered = (Button) findViewById(R.id.btnregistered);
        go_login = (TextView) findViewById(R.id.go_login);
        back_registered.setOnClickListener(this);
        btnregistered.setOnClickListener(this);
        go_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnregistered:
                final String account = account_registered.getText().toString();
                final String nickname = nickname_registered.getText().toString();
                final String password = password_registered.getText().toString();

                // matches() requires the whole account to match, so only an account of exactly 11
                // digits is refused. "13800000000" fails, while 12 digits, or 11 characters
                // including a letter, pass.
                Pattern pattern = Pattern.compile("(\\d{11})");
                Matcher matcher = pattern.matcher(account);

                // Checks run in order: empty account, account shorter than 6, exactly 11 digits,
                // empty password, password shorter than 6, then brackets and angle brackets in the
                // nickname. Only the first failed rule is reported.
                if (TextUtils.isEmpty(account)) {
                    Comm.toastMessage("帐号不能为空!");
                    return;
                }

                // Length counts chars, so "abc12" (5) is refused and "abc123" passes.
                if (account.length() < 6) {
                    Comm.toastMessage("帐号不能低于6位!");
                    return;
                }

                if (matcher.matches()) {
                    Comm.toastMessage("帐号不能设置11位连续数字!");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    Comm.toastMessage("密码不能为空!");
                    return;
                }

                if (password.length() < 6) {
                    Comm.toastMessage("密码不能低于6位!");
                    return;
                }

                // The nickname is not checked for being empty; only the characters [ ] < > are
                // refused.
                if (nickname.indexOf("[") != -1 || nickname.indexOf("]") != -1) {
                    Comm.toastMessage("昵称不能使用[]");
                    return;
                }
                if (nickname.indexOf("<") != -1 || nickname.indexOf(">") != -1) {
                    Comm.toastMessage("昵称不能使用<>");
                    return;
                }
                // The dialog is created before the worker starts and is dismissed at the end of
                // the worker, whether or not registration succeeded.
                dialog = CustomerDiglog.getInstance().createLoadingDialog(RegisteredActivity.this, "请稍等...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 发送请求注册
                        boolean registFlag = Registe.regist(
                                RegisteredActivity.this,
                                account,
                                nickname,
                                password);

                        // On success the new account is logged in right away with the entered
                        // password, and this screen closes. On failure the screen stays open so
                        // the fields can be edited.
                        if (registFlag) {
                            Login.login(RegisteredActivity.this, false, 0, account, password, "", "");
                            finish();
                        }
                        dialog.dismiss();
                    }
                }).start();
                break;
            case R.id.back_registered:
                finish();
                break;
            // Going to login only closes this screen, returning to the previous screen in the back
            // stack.
            case R.id.go_login:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

}
