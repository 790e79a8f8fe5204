/*
 * Shows the menu for a user who is not logged in, where each of the five rows either closes the
 * screen or opens the login, recharge, about-us or settings screen. onResume re-reads the stored
 * user each time the screen comes to the front. Once a login elsewhere has stored a non-zero user
 * id, returning here opens IsLoggendActivity and drops this screen from the back stack. Statistics
 * tracking is paired across onResume and onPause.
 */
package com.privedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;

/**
 * 未登陆的Activity
 *
 * @ClassName:  NotLoggendActivity
 */
public class NotLoggendActivity extends ParentActivity implements View.OnClickListener {

    private LinearLayout back_notloggend;
    private LinearLayout notlogin_layout;
    private LinearLayout topup_layout;
    private LinearLayout aboutus_layout;
    private LinearLayout setup_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_notloggend);

        back_notloggend = (LinearLayout) findViewById(R.id.back_notloggend);
        notlogin_layout = (LinearLayout) findViewById(R.id.notlogin_layout);
        topup_layout = (LinearLayout) findViewById(R.id.topup_layout);
        aboutus_layout = (LinearLayout) findViewById(R.id.aboutus_layout);
        setup_layout = (LinearLayout) findViewById(R.id.setup_layout);
        // The activity itself is the single listener for all five rows, and onClick tells them
        // apart by view id.
        back_notloggend.setOnClickListener(this);
        notlogin_layout.setOnClickListener(this);
        topup_layout.setOnClickListener(this);
        aboutus_layout.setOnClickListener(this);
        setup_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back row finishes this screen. The other rows push a new screen on top, so
        // pressing back there returns here, where onResume runs the login check again.
        switch (v.getId()) {
            case R.id.back_notloggend:
                finish();
                break;
            case R.id.notlogin_layout://去登录
                Intent intent_notlogin = new Intent();
                intent_notlogin.setClass(NotLoggendActivity.this, LoginActivity.class);
                startActivity(intent_notlogin);
                break;
            case R.id.topup_layout://去充值
                Intent intent_recharge = new Intent();
                intent_recharge.setClass(NotLoggendActivity.this, RechargeActivity.class);
                startActivity(intent_recharge);
                break;
            case R.id.aboutus_layout://去关于我们
                Intent intent_aboutus = new Intent();
                intent_aboutus.setClass(NotLoggendActivity.this, AboutUsActivity.class);
                startActivity(intent_aboutus);
                break;
            case R.id.setup_layout://去设置
                Intent intent_setup = new Intent();
                intent_setup.setClass(NotLoggendActivity.this, SetUpActivity.class);
                startActivity(intent_setup);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // 已登录时不再停留在该界面
        UserInfo userInfo = Comm.getUserInfo(NotLoggendActivity.this);

        // An id of 0 is treated as no logged-in user, the same test RechargeActivity uses; any
        // other id means a login has happened.
        if (userInfo.getId() != 0) {
            // 进入登陆后界面isLoggendActivity
            Intent intent = new Intent();
            intent.setClass(NotLoggendActivity.this, IsLoggendActivity.class);

            startActivity(intent);
            // Finishing after starting the logged-in screen keeps back from returning to this
            // menu.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
