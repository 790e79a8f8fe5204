/*
 * Shows the signed-in user's profile page and sends anyone not signed in to NotLoggendActivity. On
 * every resume it reads the locally saved user, checks the id, rebuilds the layout, fills it from
 * the saved record and then calls loadInfo to refresh it from the server. loadInfo runs the
 * request on a plain thread, then moves back to the UI through an AsyncTask whose onPostExecute
 * saves the fresh record with Comm.saveUserInfo and repaints the same views. onClick maps each row
 * of the page to the screen it opens. setSex is shared by the local paint and the refreshed paint,
 * so both show the sex the same way.
 */
package com.privedor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.bean.UserInfoSet;
import com.privedor.event.Comm;
import com.privedor.event.Interface;
import com.privedor.fragment.AudienceFragment;

/**
 * 个人中心登陆后页面--一个主播的个人页面
 */
public class IsLoggendActivity extends ParentActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private LinearLayout back_isloggend;
    /**
     * 用户名显示
     */
    private TextView nickname;
    /**
     * 性别显示
     */
    private TextView gender;
    /**
     * 乐币显示
     */
    private TextView lebi;
    /**
     * 银币显示
     */
    private TextView yinbi;
    /**
     * 用户等级
     */
    private ImageView level, levelthat_isloggend;
    /**
     * 整条控件的布局
     */
    private LinearLayout islogin_layout,
            /**
             * 充值跳转
             */
            topup_layout,
            /**
             * 密码修改
             */
            updatepwd_layout,
            /**
             * 信息完善
             */
            infofill_layout,
            /**
             * 关于我们
             */
            aboutus_layout,
            /**
             * 设置布局
             */
            setup_layout;
    /**
     * 密码修改和信息完善的下划线
     */
    private TextView updatepwd_xiahuaxian, infofill_xiahuaxian;

    /**
     * Only the status bar is set up here; the layout is inflated in onResume, so the sign-in check
     * and the page are redone each time the screen comes to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏的处理
        Comm.initStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The saved record decides the page: an id of 0 hands over to NotLoggendActivity and
        // finishes this screen before anything is drawn, so none of the view fields are bound in
        // that case.
        UserInfo user = Comm.getUserInfo(this);
        if (user.getId() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, NotLoggendActivity.class);
            startActivity(intent);
            finish();
        } else {

            // setContentView runs on every resume, so every view below must be looked up again
            // after it; references from an earlier inflate would point at views that are no longer
            // on screen.
            setContentView(R.layout.activity_isloggend);
            // 控件的绑定
            back_isloggend = (LinearLayout) findViewById(R.id.back_isloggend);
            nickname = (TextView) findViewById(R.id.nickname_isloggend);
            gender = (TextView) findViewById(R.id.gender_isloggend);
            lebi = (TextView) findViewById(R.id.lebi_isloggend);
            yinbi = (TextView) findViewById(R.id.yinbi_isloggend);
            updatepwd_xiahuaxian =(TextView)findViewById(R.id.updatepwd_xiahuaxian);
            infofill_xiahuaxian =(TextView)findViewById(R.id.infofill_xiahuaxian);
            level = (ImageView) findViewById(R.id.level_isloggend);
            levelthat_isloggend = (ImageView) findViewById(R.id.levelthat_isloggend);
            islogin_layout = (LinearLayout) findViewById(R.id.islogin_layout);
            topup_layout = (LinearLayout) findViewById(R.id.topup_layout);
            updatepwd_layout = (LinearLayout) findViewById(R.id.updatepwd_layout);
            // The password row and its underline are only switched to VISIBLE when getHasPwd() is
            // 0; for any other value they keep the visibility the layout gives them.
            if (user.getHasPwd()==0){
                updatepwd_layout.setVisibility(View.VISIBLE);
                updatepwd_xiahuaxian.setVisibility(View.VISIBLE);
            }
            infofill_layout = (LinearLayout) findViewById(R.id.infofill_layout);
            // Same pattern for the info-fill row: it is only shown when getHasPhone() is exactly
            // 1.
            if (user.getHasPhone()==1){
                infofill_layout.setVisibility(View.VISIBLE);
                infofill_xiahuaxian.setVisibility(View.VISIBLE);
            }
            aboutus_layout = (LinearLayout) findViewById(R.id.aboutus_layout);
            setup_layout = (LinearLayout) findViewById(R.id.setup_layout);

            // 显示本地保存的用户信息
            nickname.setText(user.getNickname());
            setSex(user);
            // lebi is not filled from the saved record here; it stays as the layout has it until
            // loadInfo's refresh arrives.
            yinbi.setText(String.valueOf(user.getYinbi()));
            // 加载用户的等级图标
            AudienceFragment.setLevelsImage(user.getLevelname(),
                    user.getDengjipaiming(), level);
            // loadInfo must run after the views are bound, because its callback writes into
            // nickname, gender, lebi, yinbi and level.
            loadInfo();
            // 点击事件的设置
            back_isloggend.setOnClickListener(this);
            islogin_layout.setOnClickListener(this);
            topup_layout.setOnClickListener(this);
            updatepwd_layout.setOnClickListener(this);
            infofill_layout.setOnClickListener(this);
            aboutus_layout.setOnClickListener(this);
            setup_layout.setOnClickListener(this);
            // The level image is clickable too and opens LevelThatActivity, like a row.
            levelthat_isloggend.setOnClickListener(this);
        }
    }

    /**
     * 加载用户的个人信息
     */
    public void loadInfo() {
        // 在子线程中加载用户信息
        new Thread() {
            // Interface.getUserInfo is called on this worker thread, not the UI thread; its result
            // is only read here and handed to the UI step below.
            public void run() {
                final UserInfoSet userInfoSet = Interface
                        .getUserInfo(IsLoggendActivity.this);
                // The inherited destroy flag is checked before any UI work is queued, so a result
                // that arrives after the flag is set is dropped.
                if (!destroy) {
                    // A null result changes nothing on screen (Interface has toasted a failed network).
                    if (userInfoSet != null) {
                        // doInBackground does nothing; the AsyncTask is used only for its
                        // onPostExecute step, which is where the TextViews and ImageView are
                        // touched.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(final Void... values) {
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // destroy is checked a second time because the screen can go away
                                // between queuing this task and its onPostExecute running.
                                if (!destroy) {
                                    // A "denglumaerror" state passes the tips text to Comm.logout
                                    // and skips saving and repainting entirely.
                                    if (userInfoSet.getStates().equals(
                                            "denglumaerror")) {
                                        Comm.logout(userInfoSet.getTips());
                                    } else {
                                        // An "error" state only adds a toast; the code then falls
                                        // through and still saves and shows whatever getLebouser
                                        // returns.
                                        if (userInfoSet.getStates().equals(
                                                "error")) {
                                            Toast.makeText(
                                                    IsLoggendActivity.this,
                                                    userInfoSet.getTips(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // 获取用户信息
                                        final UserInfo userInfo = userInfoSet
                                                .getLebouser();
                                        // The refreshed record replaces the saved one, so the next
                                        // onResume makes its id check and its first paint from
                                        // this data.
                                        Comm.saveUserInfo(userInfo,
                                                IsLoggendActivity.this);
                                        // 加载用户的昵称
                                        nickname.setText(userInfo.getNickname());
                                        // 加载用户的性别
                                        setSex(userInfo);
                                        // 加载用户的信息
                                        lebi.setText(String.valueOf(userInfo
                                                .getLebi()));
                                        // Unlike the local paint in onResume, this path fills both
                                        // lebi and yinbi.
                                        yinbi.setText(String.valueOf(userInfo
                                                .getYinbi()));
                                        AudienceFragment.setLevelsImage(
                                                userInfo.getLevelname(),
                                                userInfo.getDengjipaiming(),
                                                level);
                                    }
                                }
                            }
                        }.execute();
                    }
                }
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each id is a view whose listener was set in onResume. Back finishes this page; every
        // other case opens one screen on top of it without finishing, so onResume runs again and
        // refreshes the data on return.
        switch (v.getId()) {
            case R.id.back_isloggend:
                finish();
                break;
            case R.id.islogin_layout:
                intent = new Intent();
                intent.setClass(this, EditDataActivity.class);
                startActivity(intent);
                break;
            case R.id.topup_layout:
                intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.updatepwd_layout:
                intent = new Intent();
                intent.setClass(this, UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.infofill_layout:
                intent = new Intent();
                intent.setClass(this, InfoFillActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutus_layout:
                intent = new Intent();
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_layout:// 设置按钮
                intent = new Intent();
                intent.setClass(this, SetUpActivity.class);
                startActivity(intent);
                break;
            case R.id.levelthat_isloggend:
                intent = new Intent();
                intent.setClass(this, LevelThatActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 设置用户的性别
     *
     * @param userInfo 用户的信息
     */
    private void setSex(final UserInfo userInfo) {
        // 0表示男，其他表示女
        if (userInfo.getSex() == 0) {
            gender.setText("男");
        } else {
            gender.setText("女");
        }
    }

    /**
     * Pairs with StatService.onResume in onResume, so the stats library sees both the start and
     * the end of each visit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
