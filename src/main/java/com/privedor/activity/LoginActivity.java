/*
 * Signs a user in, either with an account and password or through QQ or WeChat, and then sends
 * them on to a chosen screen. Three public static fields carry that return route: destroyActivity
 * is finished, context is the class opened next, and currentExtras are copied onto its Intent.
 * Three paths consume and clear these fields in the same order: the password thread in onClick,
 * onResume when it finds a saved user, and the static toActivty. The static activity field lets
 * toActivty reach the live instance from outside. isQQbtn lets the route survive onDestroy once a
 * QQ login has started.
 */
package com.privedor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.Login;
import com.privedor.listener.BaseQQIUiListener;
import com.privedor.util.CustomerDiglog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 登陆页面
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener {
    /**
     * 第三方登陆的按钮点击事件的响应
     **/
    public static boolean isQQbtn = false;
    /**
     * 销毁角色的存储
     */
    public static Activity destroyActivity = null;
    /**
     * 界面跳转响应
     */
    public static Class context;
    /**
     * Extras copied onto the Intent that opens context after login; each path that opens context
     * clears both fields together.
     */
    public static Bundle currentExtras = null;
    /**
     * 本Activity
     */
    private static Activity activity;
    /**
     * QQ的监听对象
     */
    public static Tencent mTencent;
    /**
     * 账号编辑框
     */
    private EditText account_login,
            /**
             * 密码编辑框
             */
            password_login;
    /**
     * 加载窗
     */
    private Dialog dialog;
    /**
     * 返回按钮和第三方登陆按钮
     */
    private LinearLayout back_login, wx_oauth, qq_oauth;

    /**
     * 登陆按钮
     */
    private Button btnlogin;
    /**
     * 去注册--找回密码设置
     */
    private TextView go_findpwd, go_registered;

    /**
     * 微信认证
     */
    private IWXAPI api;

    /**
     * onQq and onWx ignore repeat taps on the same third-party button; onResume resets both.
     */
    private boolean onQq = false;
    private boolean onWx = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏的处理
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_login);

        // 记录当前Activity
        activity = this;
        // 注册APP
        regToWx();
        // Both SDK handles are created before any listener is attached, because the qq_oauth and
        // wx_oauth branches of onClick use mTencent and api directly.
        regToQQ();
        // 按钮，文本框的绑定
        back_login = (LinearLayout) findViewById(R.id.back_login);
        qq_oauth = (LinearLayout) findViewById(R.id.qq_oauth);
        wx_oauth = (LinearLayout) findViewById(R.id.wx_oauth);
        account_login = (EditText) findViewById(R.id.account_login);
        password_login = (EditText) findViewById(R.id.password_login);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        go_findpwd = (TextView) findViewById(R.id.go_findpwd);
        go_registered = (TextView) findViewById(R.id.go_registered);

        // 点击事件处理
        back_login.setOnClickListener(this);
        btnlogin.setOnClickListener(this);
        go_findpwd.setOnClickListener(this);
        go_registered.setOnClickListener(this);
        qq_oauth.setOnClickListener(this);
        wx_oauth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
            case R.id.btnlogin:
                // 获取输入框的值
                final String account = account_login.getText().toString();
                final String password = password_login.getText().toString();
                // Checks run in order and stop at the first failure. For example, a 5-character
                // account with an empty password shows only the account-length toast.
                if (TextUtils.isEmpty(account)) {
                    Comm.toastMessage("手机号不能为空!");
                } else if (account.length() < 6) {
                    Comm.toastMessage("帐号不能低于6位!");
                } else if (TextUtils.isEmpty(password)) {
                    Comm.toastMessage("密码不能为空!");
                } else if (password.length() < 6) {
                    Comm.toastMessage("密码不能低于6位!");
                } else {
                    // The loading dialog stays up until the worker thread ends, whether the login
                    // succeeds or not.
                    dialog = CustomerDiglog.getInstance().createLoadingDialog(
                            this, "请稍等...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Login.login runs on this worker thread. Only a true result runs the
                            // return route; on false the page stays open for another try.
                            if (Login.login(LoginActivity.this, true, 0,
                                    account, password, "", "")) {
                                // Same order as in onResume and toActivty: finish the waiting
                                // activity, open context with currentExtras, clear both statics,
                                // then finish this page.
                                if (destroyActivity != null) {
                                    destroyActivity.finish();
                                    destroyActivity = null;
                                }
                                if (context != null) {
                                    // 界面的跳转
                                    final Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, context);
                                    if (currentExtras != null) {
                                        intent.putExtras(currentExtras);
                                    }
                                    startActivity(intent);
                                    context = null;
                                    currentExtras = null;
                                }
                                // 结束登陆页面
                                finish();
                            }
                            // 结束对话框的显示
                            dialog.dismiss();
                        }
                    }).start();
                }
                break;
            case R.id.go_findpwd: // 找回密码按钮
                intent = new Intent();
                intent.setClass(this, FindPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.go_registered: // 注册按钮
                intent = new Intent();
                intent.setClass(this, RegisteredActivity.class);
                startActivity(intent);
                break;
            case R.id.qq_oauth:
                // onQq stays true after the first tap, so later taps do nothing until onResume
                // clears it. isQQbtn records that a QQ login began, so onDestroy keeps the return
                // route.
                if (!onQq) {
                    onQq = true;
                    isQQbtn = true;
                    dialog = CustomerDiglog.getInstance().createLoadingDialog(
                            this, "请稍等...");

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The login result is delivered to a BaseQQIUiListener built around
                            // this activity; onActivityResult passes on results to a listener of
                            // the same kind.
                            mTencent.login(LoginActivity.this, "all",
                                    new BaseQQIUiListener(LoginActivity.this));
                            dialog.dismiss();
                        }
                    }).start();
                }
                break;
            case R.id.wx_oauth:
                // The install check runs before the guard is set, so a tap without WeChat
                // installed only shows a toast and leaves onWx false.
                if (api.isWXAppInstalled()) {
                    if (!onWx) {
                        onWx = true;
                        dialog = CustomerDiglog.getInstance()
                                .createLoadingDialog(this, "请稍等...");
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                loginToWx();
                                dialog.dismiss();
                            }
                        }).start();
                    }
                } else {
                    Comm.toastMessage("您未安装微信");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "-->onActivityResult " + requestCode
                + " resultCode=" + resultCode);
        // Only these two request codes are forwarded to Tencent.onActivityResultData; every result
        // still reaches the superclass afterwards.
        if (requestCode == 10100
                || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    new BaseQQIUiListener(this));
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The return route is cleared only when no QQ login was started. Once isQQbtn is true,
        // context, destroyActivity and currentExtras outlive this instance, and isQQbtn itself is
        // not reset here.
        if (!isQQbtn) {
            context = null;
            destroyActivity = null;
            currentExtras = null;
        }
        // Both SDK registrations are undone and the static activity is set to null, so toActivty
        // only works while a created and not yet destroyed instance is stored there.
        api.unregisterApp();
        // 清除qq登陆的信息
        mTencent.logout(this);
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // 检查是否已经登陆了
        final UserInfo userInfo = Comm.getUserInfo(this);
        // A non-zero saved id means the sign-in has already completed, for example through a
        // third-party flow that finished while this page was in the background. The same return
        // route then runs and the page closes.
        if (userInfo.getId() != 0) {
            // 销毁上一个Activity
            if (destroyActivity != null) {
                destroyActivity.finish();
                destroyActivity = null;
            }
            if (context != null) {
                // 界面的跳转
                final Intent intent = new Intent();
                intent.setClass(this, context);
                if (currentExtras != null) {
                    intent.putExtras(currentExtras);
                }
                startActivity(intent);
                context = null;
                currentExtras = null;
            }
            // 结束登陆页面
            finish();
        }
        // The guards are reset on every resume, so the QQ and WeChat buttons respond again when
        // the user comes back still signed out.
        onQq = false;
        onWx = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 注册QQ.
     */
    private void regToQQ() {
        // mTencent is static and is replaced by a new instance on every onCreate.
        mTencent = Tencent.createInstance(Global.QQ_APPID,
                getApplicationContext());
    }

    /**
     * 注册WX
     */
    private void regToWx() {
        // api is an instance field, so this null check only prevents a second creation within the
        // same instance.
        if (api == null) {
            // 通过WXAPIFactory工厂获取IWXAPI的实例
            api = WXAPIFactory.createWXAPI(this, Global.WX_APPID, true);
            // 将应用的appId注册到微信
            api.registerApp(Global.WX_APPID);
        }
    }

    /**
     * 微信登陆
     */
    private void loginToWx() {
        // 先判断是否安装微信APP，未安装时提示用户
        if (!api.isWXAppInstalled()) {
            Comm.toastMessage("请先安装微信!");
        } else {
            // 发送授权登陆信息
            final SendAuth.Req req = new SendAuth.Req();
            // The scope requests access to user info; state is a fixed marker sent with the
            // request and returned by WeChat with the response.
            req.scope = "snsapi_userinfo";
            req.state = "wx_login_state";
            api.sendReq(req);
        }
    }

    /**
     * 将用户界面跳转到登陆以前的界面
     */
    public static void toActivty() {
        // Static version of the return route, run against the instance held in activity, so it
        // needs that field set; it finishes the waiting activity, opens context, and closes the
        // login page.
        if (destroyActivity != null) {
            destroyActivity.finish();
            destroyActivity = null;
        }
        if (context != null) {
            // 界面的跳转
            final Intent intent = new Intent();
            intent.setClass(activity, context);
            if (currentExtras != null) {
                intent.putExtras(currentExtras);
            }
            activity.startActivity(intent);
            context = null;
            currentExtras = null;
        }
        // 结束登陆页面
        activity.finish();
    }
}
