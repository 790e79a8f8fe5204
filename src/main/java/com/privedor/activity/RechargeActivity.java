/*
 * Shows the recharge options for the logged-in user and opens PayActivity for the option tapped.
 * onResume first checks the stored user: with no login it sends the user to login once, and it
 * closes the screen if they come back still logged out. Otherwise it rebuilds the layout and calls
 * loadList. loadList fetches the list on a worker thread through doLoadList, which retries on
 * network errors, and the main thread then fills the list header through settingRechargeImage. The
 * loads counter and the UUID map tie the asynchronous load and the touch handlers to the current
 * views.
 */
package com.privedor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.bean.Recharge;
import com.privedor.bean.RechargeSet;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.privedor.util.Checks;

public class RechargeActivity extends ParentActivity implements View.OnClickListener {
    private View back_aboutus;
    private TextView recharge_title;
    private TextView activity_title_textview;
    private TextView activity_msg_title;
    private LinearLayout header_ll;
    private View headerView;
    private ListView lv;
    private View progressBar_content;
    private TextView progressBar_title;

    /**
     * Maps the random UUID tag set on each item view to its Recharge, so the shared touch handler
     * can find which option was tapped. Entries are added on every load and never removed here.
     */
    private Map<String, Recharge> map = new HashMap<>();

    private UserInfo userInfo;

    /**
     * Set when onResume sends a logged-out user to login. If the next resume still finds no user,
     * the screen closes instead of opening login again, so pressing back from login does not loop.
     */
    private boolean handleLogin = false;

    // Counts the list loads; only the newest one fills the screen.
    private int loads = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is not set here. onResume sets it after the login check, so a logged-out
        // visit never inflates the recharge screen.
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(RechargeActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Read again on every resume because the user may have logged in or out on another screen
        // in the meantime.
        userInfo = Comm.getUserInfo(RechargeActivity.this);

        // With id 0, the first resume sets handleLogin and opens login. If the user backs out and
        // the next resume sees id 0 again, finish runs instead.
        if (userInfo.getId() == 0) {
            if (handleLogin) {
                finish();
            } else {
                handleLogin = true;
                Comm.goLogin(this);
            }
            return;
        } else {
            handleLogin = false;
        }

        // The whole layout is inflated again on every resume, replacing the previous views, and
        // loadList then fills the new header. The view lookups below must come after this call.
        setContentView(R.layout.activity_recharge);

        lv = (ListView) findViewById(R.id.lv);
        // The header comes from a separate layout and is attached to lv only after
        // settingRechargeImage has added the options to it.
        headerView = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.recharge_scrollview, null);
        header_ll = (LinearLayout) headerView.findViewById(R.id.header_ll);
        activity_title_textview = (TextView) findViewById(R.id.activity_title_textview);
        activity_msg_title = (TextView) findViewById(R.id.activity_msg_textview);
        progressBar_content = findViewById(R.id.progressBar_content);
        progressBar_title = (TextView) findViewById(R.id.progressBar_title);

        recharge_title = (TextView) findViewById(R.id.recharge_title);
        recharge_title.setText(R.string.recharge);

        back_aboutus = findViewById(R.id.back_aboutus);
        back_aboutus.setOnClickListener(this);

        // 加载列表
        loadList();
    }

    @Override
    public void onClick(View v) {
        if (v == back_aboutus) {// 后退,返回上一层
            finish();
        }
    }

    // 加载充值列表
    private void loadList() {
        progressBar_title.setText(R.string.load_recharge_activity);
        progressBar_content.setVisibility((View.VISIBLE));
        // Each call takes a new number. A result whose number is no longer the latest is dropped
        // in onPostExecute, for example load 1 finishing after a resume has started load 2, so old
        // data never fills the new views.
        final int load = ++loads;
        // 后台线程加载，结果在主线程处理
        new Thread() {
            @Override
            public void run() {
                final RechargeSet rechargeSet = doLoadList();
                // Skips all UI work if the activity was destroyed while the request ran.
                if (!destroy) {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (load != loads) {
                                return;
                            }
                            progressBar_content.setVisibility(View.GONE);
                            // 处理充值列表结果
                            if (rechargeSet != null) {
                                // States are checked in order. "denglumaerror" logs the user out
                                // with the server's tips, and "error" shows a dialog whose only
                                // button closes the screen. Any other state is taken as success
                                // and fills the titles and options.
                                if (rechargeSet.getStates().equals("denglumaerror")) {
                                    Comm.logout(rechargeSet.getTips());
                                } else if (rechargeSet.getStates().equals("error")) {
                                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RechargeActivity.this);
                                    builder.setMessage(rechargeSet.getTips());
                                    // Not cancelable, so the dialog can only end through its
                                    // button, which finishes the activity.
                                    builder.setCancelable(false);
                                    builder.setNeutralButton(
                                            "确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    finish();
                                                }
                                            });
                                    Comm.dialogShow(RechargeActivity.this, builder);
                                } else {
                                    activity_title_textview.setText(rechargeSet.getTitle());
                                    activity_msg_title.setText(rechargeSet.getText());
                                    settingRechargeImage(rechargeSet.getChongzhilist());
                                }
                            } else {
                                // null here means the network still failed after the retries, or
                                // the body parsed to nothing.
                                activity_msg_title
                                        .setText(R.string.activity_msg_title);
                            }
                        }
                    }.execute();
                }

            }
        }.start();
    }

    // 执行加载列表，网络失败时1秒后重试
    private RechargeSet doLoadList() {
        // Starts with Comm.RETRIES retries. Each failed request sleeps a second and recurses with
        // one fewer, so a count of 2 allows at most three requests.
        return doLoadList(Comm.RETRIES);
    }

    private RechargeSet doLoadList(int retries) {
        // Read again on the worker thread rather than taken from the field set in onResume.
        UserInfo userInfo = Comm.getUserInfo(RechargeActivity.this);

        // 充值列表
        StringBuffer sb = new StringBuffer(Global.HOST);
        // String.valueOf keeps MessageFormat from adding digit grouping to the id.
        String paramUrl = MessageFormat.format("alipay/chongzhiList.htm?id={0}&dengluma={1}",
                String.valueOf(userInfo.getId()),
                userInfo.getDengluma());
        sb.append(paramUrl);
        String respJson;
        try {
            respJson = OkHttpUtil.get(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // Gives up when no retries remain or the activity has been destroyed, so a closed
            // screen stops retrying. Returning null tells loadList that the load failed.
            if (retries == 0 || destroy) {
                return null;
            }
            try {
                // If the sleep is interrupted, the retry happens at once.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return doLoadList(retries - 1);
        }
        Gson gson = new Gson();
        // Only IOException is retried. A body that is not valid JSON throws from fromJson, and an
        // empty body yields null.
        return gson.fromJson(respJson, RechargeSet.class);
    }

    /**
     * 设置充值项
     */
    private void settingRechargeImage(List<Recharge> rechargeList) {
        // Each option adds one item to header_ll. Because onResume inflates a fresh header first,
        // a new load does not append to the old items.
        for (Recharge recharge : rechargeList) {

            View coupon_home_ad_item = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.recharge_scrollview_item, null);
            View coupon_ad_iv = coupon_home_ad_item.findViewById(R.id.recharge_relativeLayout);

            // A fresh random key per item links the view to its Recharge through map, and the same
            // Recharge gets a new key on every load.
            String uuid = UUID.randomUUID().toString();
            coupon_ad_iv.setTag(uuid);
            map.put(uuid, recharge);

            // Options without a desc use the first background. Options with one use the second
            // background and show the desc followed by "折".
            if (Checks.isNull(recharge.getDesc())) {
                Drawable dr = getResources().getDrawable(R.drawable.chongzhibg_01);
                coupon_ad_iv.setBackground(dr);
            } else {
                Drawable dr = getResources().getDrawable(R.drawable.chongzhibg_02);
                coupon_ad_iv.setBackground(dr);
                TextView recharge_zhekou_text_desc = (TextView) coupon_home_ad_item.findViewById(R.id.recharge_zhekou_text_desc);
                recharge_zhekou_text_desc.setText(recharge.getDesc());
                TextView recharge_zhekou_desc = (TextView) coupon_home_ad_item.findViewById(R.id.recharge_zhekou_desc);
                recharge_zhekou_desc.setText("折");
            }

            TextView recharge_leibi_text = (TextView) coupon_home_ad_item.findViewById(R.id.recharge_leibi_text);
            recharge_leibi_text.setText(recharge.getLebi().toString());

            TextView recharge_price_text = (TextView) coupon_home_ad_item.findViewById(R.id.recharge_price_text);
            recharge_price_text.setText(recharge.getPrice().toString());

            header_ll.addView(coupon_home_ad_item);

            // 事件监听
            coupon_ad_iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() ==
                            MotionEvent.ACTION_DOWN) {// 手指按下操作
                        // Pressing dims the background to alpha 100 out of 255, and release or
                        // cancel restores it. Only a release opens payment.
                        v.getBackground().setAlpha(100);
                    } else if (event.getAction() ==
                            MotionEvent.ACTION_UP) {// 手指放开操作
                        v.getBackground().setAlpha(255);
                        // The tag set above is the key into map, and the option's id becomes the
                        // rechargeId extra for PayActivity.
                        Recharge rech = map.get(v.getTag());
                        loadWebView(rech.getId().toString());// 进入支付界面
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {//取消操作
                        v.getBackground().setAlpha(255);
                    }
                    // Returning true consumes the whole gesture, so the item also receives the
                    // ACTION_UP that starts payment.
                    return true;
                }
            });
        }

        // The header is added before setAdapter, an order older ListView versions require. With a
        // null adapter, the header holding the options is the list's only content.
        lv.addHeaderView(headerView);
        lv.setAdapter(null);

    }

    // 进入支付界面
    private void loadWebView(String rechargeId) {
        Intent intent = new Intent();
        // PayActivity reads this value back as its "rechargeId" extra.
        intent.putExtra("rechargeId", rechargeId);
        intent.setClass(RechargeActivity.this, PayActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
