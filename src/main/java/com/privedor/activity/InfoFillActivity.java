/*
 * Profile-completion screen: it always asks for a phone number and an SMS code, and also for an
 * account and password when the stored UserInfo has hasAccount equal to 1. An SMSObserver watching
 * the SMS content URI sends MSG_CODE messages to a Handler that fills the code field, and the
 * observer is unregistered in onDestroy. When the phone or account field loses focus, a background
 * availability check runs through Registe. The code button validates the phone number, calls
 * GetSMS on a worker thread and starts a CountDown on success. The submit button checks fields in
 * a fixed order, sends them with Registe.fillUserInfo off the main thread and, on success, clears
 * the three "has" flags, saves UserInfo and closes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.GetSMS;
import com.privedor.event.Registe;
import com.privedor.time.CountDown;
import com.privedor.util.CustomerDiglog;
import com.privedor.util.SMSObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoFillActivity extends ParentActivity {

    private EditText phone_infofill;
    private EditText yanzhengma_infofill;
    private EditText account_infofill;
    private EditText password_infofill;
    private ImageView back_infofill;
    private Button btninfofill;
    private Button btnyanzhengma_infofill;
    private LinearLayout account_layout;
    private LinearLayout password_layout;
    private TextView account_xiahuaxian;
    private TextView password_xiahuaxian;

    /**
     * Built in onCreate from Global.COUNT and Global.INTERVAL and bound to the code button. It is
     * started only after a code request succeeds.
     */
    public CountDown countDown;
    private UserInfo userInfo;
    private Handler mHandler;
    private Dialog dialog;
    private SMSObserver smsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_infofill);

        // Read once. Submit takes id and dengluma from this copy and, on success, writes the
        // updated flags back from it.
        userInfo = Comm.getUserInfo(InfoFillActivity.this);

        account_infofill = (EditText) findViewById(R.id.account_infofill);
        phone_infofill = (EditText) findViewById(R.id.phone_infofill);
        yanzhengma_infofill = (EditText) findViewById(R.id.yanzhengma_infofill);
        password_infofill = (EditText) findViewById(R.id.password_infofill);

        account_layout = (LinearLayout) findViewById(R.id.account_layout);
        password_layout = (LinearLayout) findViewById(R.id.password_layout);
        account_xiahuaxian = (TextView) findViewById(R.id.account_xiahuaxian);
        password_xiahuaxian = (TextView) findViewById(R.id.password_xiahuaxian);
        btnyanzhengma_infofill = (Button) findViewById(R.id.btnyanzhengma_infofill);
        btninfofill = (Button) findViewById(R.id.btninfofill);
        back_infofill = (ImageView) findViewById(R.id.back_infofill);

        countDown=new CountDown(Global.COUNT,Global.INTERVAL, btnyanzhengma_infofill);

        //收到短信验证码后自动填入
        mHandler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only MSG_CODE messages are handled; the code in msg.obj is turned into text with
                // String.valueOf and replaces whatever the user typed.
                if (msg.what == SMSObserver.MSG_CODE) {
                    String code = String.valueOf(msg.obj);
                    yanzhengma_infofill.setText(code);
                }
            }
        };

        // The observer gets this Handler, so codes it finds reach handleMessage on the main
        // thread.
        smsObserver=new SMSObserver(InfoFillActivity.this, mHandler);

        //建立uri监听短信箱
        Uri uri = Uri.parse("content://sms/");
        // notifyForDescendants is true, so changes under any child of the SMS URI reach the
        // observer. The registration must be matched by the unregister in onDestroy.
        this.getContentResolver().registerContentObserver(uri,true, smsObserver);

        //如果没有设置该平台账号,就显示账号和密码
        if(userInfo.getHasAccount()==1){
            // The account and password rows and the account focus check are set up only when
            // hasAccount is 1. Otherwise the rows keep their layout visibility and submit takes
            // the phone-only branch.
            account_layout.setVisibility(View.VISIBLE);
            account_xiahuaxian.setVisibility(View.VISIBLE);
            password_layout.setVisibility(View.VISIBLE);
            password_xiahuaxian.setVisibility(View.VISIBLE);
            account_infofill.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The check fires when focus leaves the field, not on each keystroke, and
                    // every blur starts a new thread. What happens with the answer is up to
                    // Registe.accountUse.
                    if (!hasFocus) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Registe.accountUse(account_infofill.getText().toString());
                            }
                        }).start();
                    }
                }
            });
        }
        phone_infofill.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same pattern as the account check: on each blur a thread passes the
                            // current phone text to Registe.phoneUse.
                            Registe.phoneUse(phone_infofill.getText().toString());
                        }
                    }).start();
                }
            }
        });

        //返回
        back_infofill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取验证码
        btnyanzhengma_infofill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phone = phone_infofill.getText().toString();
                // Example: an empty field shows the empty-number toast; "1380013800" (10
                // characters) shows the wrong-number toast; any 11 characters pass, because only
                // the length is checked.
                if (TextUtils.isEmpty(phone)) {
                    Comm.toastMessage("手机号不能为空哦!");
                } else {
                    if (phone.length() != 11) {
                        Comm.toastMessage("请输入正确的手机号!");
                    } else {
                        // The button is disabled and relabelled before the request starts, so
                        // repeated taps cannot start parallel requests. It is re-enabled only on
                        // failure; on success the CountDown takes over the button.
                        btnyanzhengma_infofill.setEnabled(false);
                        btnyanzhengma_infofill.setText("正在发送中...");
                        dialog= CustomerDiglog.getInstance().createLoadingDialog(InfoFillActivity.this,"请稍等...");
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Blocking call made on the worker thread; Global.REGISTE_TYPE
                                // selects which kind of code is requested.
                                boolean flag= GetSMS.getVerificationCode(InfoFillActivity.this, phone, Global.REGISTE_TYPE);//类型参见GLOBAL
                                if(flag){
                                    // The UI changes are posted to the button so they run on the
                                    // main thread rather than on this worker.
                                    btnyanzhengma_infofill.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            countDown.start();
                                            btnyanzhengma_infofill.setBackgroundResource(R.drawable.selector_button_yanzhengma_true);
                                        }
                                    });
                                }else {
                                    btnyanzhengma_infofill.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            btnyanzhengma_infofill.setEnabled(true);
                                            btnyanzhengma_infofill.setText("获取验证码");
                                        }
                                    });
                                }
                                // Reached after both branches, so the loading dialog is closed
                                // whether the request succeeded or failed.
                                dialog.dismiss();
                            }
                        }).start();
                    }//end 检测手机号合法性
                }//end 检测手机号不为空
            }
        });

        //完成信息
        btninfofill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // id and dengluma are copied into finals so the worker threads below can use them.
                final int id = userInfo.getId();
                final String dengluma = userInfo.getDengluma();

                if (userInfo.getHasAccount()==1) {
                    //设置了账号
                    final String account = account_infofill.getText().toString();
                    final String phone = phone_infofill.getText().toString();
                    final String yanzhengma = yanzhengma_infofill.getText().toString();
                    final String password = password_infofill.getText().toString();

                    // matches() needs the whole account to be exactly 11 digits. Example:
                    // "13800138000" is rejected, while "a3800138000" or the 12-digit
                    // "138001380001" pass this rule.
                    Pattern pattern = Pattern.compile("(\\d{11})");
                    Matcher matcher = pattern.matcher(account);

                    // Order of checks: account empty, account under 6, account of 11 digits, phone
                    // empty, phone not 11, password empty, password under 6, code empty, code not
                    // 6. The first failure shows a single toast and nothing is sent.
                    if (TextUtils.isEmpty(account)) {
                        Comm.toastMessage("帐号不能为空!");
                    } else {
                        if (account.length() < 6) {
                            Comm.toastMessage("帐号不能低于6位!");
                        } else {
                            if (matcher.matches()) {
                                Comm.toastMessage("帐号不能设置11位连续数字!");
                            } else {
                                if (TextUtils.isEmpty(phone)) {
                                    Comm.toastMessage("手机号不能为空!");
                                } else {
                                    if (phone.length() != 11) {
                                        Comm.toastMessage("请输入正确的手机号!");
                                    } else {
                                        if (TextUtils.isEmpty(password)) {
                                            Comm.toastMessage("密码不能为空!");
                                        } else {
                                            if (password.length() < 6) {
                                                Comm.toastMessage("密码不能低于6位!");
                                            } else {
                                                if (TextUtils.isEmpty(yanzhengma)) {
                                                    Comm.toastMessage("验证码不能为空!");
                                                } else {
                                                    // Only the length is checked. Example: "12345" shows
                                                    // the six-digit toast, while "123456" and "abcdef"
                                                    // both pass.
                                                    if (yanzhengma.length() != 6) {
                                                        Comm.toastMessage("请输入六位验证码!");
                                                    }else {
                                                        dialog = CustomerDiglog.getInstance().createLoadingDialog(InfoFillActivity.this,
                                                                "请稍等...");
                                                        new Thread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                // Sends the account and password exactly as typed,
                                                                // with true as the second argument. The returned
                                                                // flag decides whether local state changes.
                                                                boolean flag=Registe.fillUserInfo(InfoFillActivity.this,
                                                                        true,
                                                                        id,
                                                                        dengluma,
                                                                        account,
                                                                        phone,
                                                                        yanzhengma,
                                                                        password);
                                                                if(flag){
                                                                    // On success all three flags become 0 and are saved
                                                                    // before the screen finishes. On failure UserInfo is
                                                                    // left as it was and the form stays open for another
                                                                    // try.
                                                                    userInfo.setHasAccount(0);
                                                                    userInfo.setHasPhone(0);
                                                                    userInfo.setHasPwd(0);
                                                                    Comm.saveUserInfo(userInfo,InfoFillActivity.this);
                                                                    InfoFillActivity.this.finish();
                                                                }
                                                                dialog.dismiss();
                                                            }
                                                        }).start();
                                                    }//end 验证码位数检测
                                                }//end 验证码字段检测
                                            }//end 检测6位密码
                                        }//end 密码检测
                                    }//end 检验手机号11位
                                }//end 手机号不为空
                            }//end 检测11位连续数
                        }//end 检测6位账号
                    }//end 账号检测
                }else {
                    //没设置账号
                    final String phone = phone_infofill.getText().toString();
                    // Phone-only branch: the checks run in the order phone empty, phone not 11,
                    // code empty, code not 6.
                    final String yanzhengma = yanzhengma_infofill.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Comm.toastMessage("手机号不能为空!");
                    } else {
                        if (phone.length() != 11) {
                            Comm.toastMessage("请输入正确的手机号!");
                        } else {
                            if (TextUtils.isEmpty(yanzhengma)) {
                                Comm.toastMessage("验证码不能为空!");
                            } else {
                                if (yanzhengma.length() != 6) {
                                    Comm.toastMessage("请输入六位验证码!");
                                }else {
                                    dialog = CustomerDiglog.getInstance().createLoadingDialog(InfoFillActivity.this,
                                            "请稍等...");
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Same call as the account branch, but with empty
                                            // strings for the account and password.
                                            boolean flag=Registe.fillUserInfo(InfoFillActivity.this,
                                                    true,
                                                    id,
                                                    dengluma,
                                                    "",
                                                    phone,
                                                    yanzhengma,
                                                    "");
                                            // The success handling matches the account branch: the
                                            // flags are cleared, UserInfo is saved and the screen
                                            // closes.
                                            if(flag){
                                                userInfo.setHasAccount(0);
                                                userInfo.setHasPhone(0);
                                                userInfo.setHasPwd(0);
                                                Comm.saveUserInfo(userInfo,InfoFillActivity.this);
                                                InfoFillActivity.this.finish();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).start();
                                }//end 验证码六位数字位数
                            }//end 验证码不为空检测
                        }//end 检测手机号是否11位
                    }//end 手机号不为空
                }//end 是否设置账号的检测
            }
        });
    }//end onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session timing, ended by the matching StatService.onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // end session logging for this Activity
        StatService.onPause(this);
    }

    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Removes the observer registered in onCreate so that no SMS changes are delivered after
    	// the activity is gone.
    	this.getContentResolver().unregisterContentObserver(smsObserver);
	}
}
