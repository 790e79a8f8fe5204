/*
 * Lets the user pick one digit from 0 to 9 and submit it as a lottery bet. The ten choices are
 * split across three RadioGroups (0-3, 4-5 and 6-9); each group's listener clears the other two,
 * so only one choice is checked on the page, and the digit is kept in number. Submitting calls
 * LuckyDraw.addLotteryUser on a worker thread with the user's id, number and mHandler. Messages
 * with what 513 are handled on the UI thread, which shows their text in show_result and starts a
 * CountDownShow on it. A "cphm" extra in the launch Intent means a bet already exists, and the
 * button is disabled.
 */
package com.privedor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;
import com.privedor.event.LuckyDraw;
import com.privedor.time.CountDownShow;
import com.privedor.util.CustomerDiglog;

/**
 * 幸运抽奖,投注界面
 */
public class LuckydrawActivity extends ParentActivity {
    /**
     * 返回按钮
     */
    private ImageView back_luckydraw;
    /**
     * 投注区域
     */
    private RadioGroup radioOne_luckydraw, radioTwo_luckydraw,
            radioThree_luckydraw;
    /**
     * 0,1,2,3
     */
    private RadioButton radio_0, radio_1, radio_2, radio_3;
    /**
     * 4,5
     */
    private RadioButton radio_4, radio_5;
    /**
     * 6,7,8,9
     */
    private RadioButton radio_6, radio_7, radio_8, radio_9;
    /**
     * 投注结果提示
     */
    private TextView show_result;
    /**
     * 投注按钮
     */
    private Button submit_luckydraw;
    /**
     * 投注的数
     */
    private int number;
    /**
     * 用户信息
     */
    private UserInfo userInfo;
    /**
     * 加载窗
     */
    private Dialog dialog;
    /**
     * Created in onCreate on the UI thread, so messages posted to it from the betting thread are
     * handled there.
     */
    private Handler mHandler;
    /**
     * 定义倒计时的时间
     */
    public CountDownShow countDownShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏的处理
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_luckydraw);

        // 获取用户的信息
        userInfo = Comm.getUserInfo(this);
        // A non-null value marks an existing bet; the value is shown as the bet number on the
        // disabled button.
        final String cphm = getIntent().getStringExtra("cphm");
        // 获取按钮
        back_luckydraw = (ImageView) findViewById(R.id.back_luckydraw);
        radioOne_luckydraw = (RadioGroup) findViewById(R.id.radioOne_luckydraw);
        radioTwo_luckydraw = (RadioGroup) findViewById(R.id.radioTwo_luckydraw);
        radioThree_luckydraw = (RadioGroup) findViewById(R.id.radioThree_luckydraw);
        show_result = (TextView) findViewById(R.id.show_result);
        // 第一组
        radio_0 = (RadioButton) findViewById(R.id.radio_0);
        radio_1 = (RadioButton) findViewById(R.id.radio_1);
        radio_2 = (RadioButton) findViewById(R.id.radio_2);
        radio_3 = (RadioButton) findViewById(R.id.radio_3);
        // 第二组
        radio_4 = (RadioButton) findViewById(R.id.radio_4);
        radio_5 = (RadioButton) findViewById(R.id.radio_5);
        // 第三组
        radio_6 = (RadioButton) findViewById(R.id.radio_6);
        radio_7 = (RadioButton) findViewById(R.id.radio_7);
        radio_8 = (RadioButton) findViewById(R.id.radio_8);
        radio_9 = (RadioButton) findViewById(R.id.radio_9);
        // 投注按钮
        submit_luckydraw = (Button) findViewById(R.id.submit_luckydraw);

        // 使用Handler显示投注结果
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //消息的响应
                switch (msg.what) {
                    // 513 is the only what value acted on. The sender must put the text in
                    // msg.obj, since it is shown with toString.
                    case 513:// 信息处理
                        show_result.setVisibility(View.VISIBLE);
                        show_result.setText(msg.obj.toString());
                        if (show_result.getVisibility() == View.VISIBLE) {
                            // A new CountDownShow of 2000 ms with 1000 ms ticks starts for every
                            // message, and the field keeps only the newest one.
                            countDownShow = new CountDownShow(2000, 1000, show_result);
                            countDownShow.start();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // 此时用户已经投注
        if (null != cphm) {
            // Nothing on this screen enables the button again, so a screen opened with cphm can
            // never submit.
            submit_luckydraw.setEnabled(false);
            submit_luckydraw.setBackgroundResource(R.drawable.submit_press);
            submit_luckydraw.setText("已投注:" + cphm + "号");
        }

        // 点击事件的处理
        back_luckydraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radioOne_luckydraw.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking 0-3 clears the other two groups and checks the chosen id again here.
                // clearCheck makes those groups call their listeners with -1, which matches none
                // of their ids, so number keeps this group's value.
                if (checkedId == R.id.radio_0 || checkedId == R.id.radio_1
                        || checkedId == R.id.radio_2
                        || checkedId == R.id.radio_3) {
                    radioTwo_luckydraw.clearCheck();
                    radioThree_luckydraw.clearCheck();
                    group.check(checkedId);
                }
                // number is never reset. If every group ends up cleared, submit still sends the
                // last digit picked, or 0 if nothing was ever picked.
                if (checkedId == radio_0.getId()) {
                    number = 0;
                } else if (checkedId == radio_1.getId()) {
                    number = 1;
                } else if (checkedId == radio_2.getId()) {
                    number = 2;
                } else if (checkedId == radio_3.getId()) {
                    number = 3;
                }
            }
        });
        radioTwo_luckydraw
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Same rule for 4 and 5: the first and third groups are cleared, so one
                        // choice stays checked across the page.
                        if (checkedId == R.id.radio_4
                                || checkedId == R.id.radio_5) {
                            radioOne_luckydraw.clearCheck();
                            radioThree_luckydraw.clearCheck();
                            group.check(checkedId);
                        }
                        if (checkedId == radio_4.getId()) {
                            number = 4;
                        } else if (checkedId == radio_5.getId()) {
                            number = 5;
                        }
                    }
                });
        radioThree_luckydraw
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Same rule for 6 to 9: the first two groups are cleared before this
                        // group's choice is checked again.
                        if (checkedId == R.id.radio_6
                                || checkedId == R.id.radio_7
                                || checkedId == R.id.radio_8
                                || checkedId == R.id.radio_9) {
                            radioOne_luckydraw.clearCheck();
                            radioTwo_luckydraw.clearCheck();
                            group.check(checkedId);
                        }
                        if (checkedId == radio_6.getId()) {
                            number = 6;
                        } else if (checkedId == radio_7.getId()) {
                            number = 7;
                        } else if (checkedId == radio_8.getId()) {
                            number = 8;
                        } else if (checkedId == radio_9.getId()) {
                            number = 9;
                        }
                    }
                });
        submit_luckydraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One bet at a time: a tap while its loading dialog shows is ignored.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                // 模仿登陆过程使用加载对话框来加载数据
                dialog = CustomerDiglog
                        .getInstance()
                        .createLoadingDialog(LuckydrawActivity.this, "请稍等...");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // number is read when this thread runs, not when the button was tapped.
                        // mHandler is passed along so replies can be handled on the UI thread by
                        // the handler set up above.
                        LuckyDraw.addLotteryUser(LuckydrawActivity.this,
                                userInfo.getId(), number, mHandler);
                        dialog.dismiss();
                    }
                }).start();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService is told about each resume and, in onPause, each pause, so the stats library
        // sees every visit to this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
