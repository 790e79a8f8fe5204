/*
 * Creates a recharge order on the server and pays it through the Alipay SDK. The recharge id
 * arrives as the "rechargeId" intent extra from RechargeActivity. Tapping a payment row runs
 * toPay, which fetches order info with getPay on a worker thread and, for an Alipay order, calls
 * alipaySend on that same thread. The SDK result is posted to MyPayHandler, which maps the status
 * code to a toast, a fallback web page or closing the screen.
 */
package com.privedor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.bean.PayReq;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.pay.alipay.PayResult;
import com.privedor.util.CustomerDiglog;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

public class PayActivity extends ParentActivity implements View.OnClickListener {
    /**
     * The what value of the Message sent by alipaySend and matched in MyPayHandler.handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;
    private View back_setup;
    private View alipay_layout;
    private View wechat_layout;
    private String rechargeId;
    /**
     * Created as a field, so the Handler binds to the looper of the thread that builds the
     * activity, the main thread. handleMessage therefore runs on the UI thread even though
     * alipaySend posts from a worker.
     */
    private MyPayHandler myPayHandler = new MyPayHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(PayActivity.this);
        setContentView(R.layout.activity_pay);

        alipay_layout = findViewById(R.id.alipay_layout);
        alipay_layout.setOnClickListener(this);

        wechat_layout = findViewById(R.id.wechat_layout);
        wechat_layout.setOnClickListener(this);

        back_setup = findViewById(R.id.back_setup);
        back_setup.setOnClickListener(this);

        Intent intent = getIntent();
        // Null if the starting intent has no "rechargeId" extra; the value is passed unchanged
        // into both server URLs.
        rechargeId = intent.getStringExtra("rechargeId");

    }

    @Override
    public void onClick(View v) {
        if (v == back_setup) {// 后退,返回上一层
            finish();
        }
        if (v == alipay_layout) {// 支付宝支付
            toPay(rechargeId, Global.ALIPAY);
        }
        if (v == wechat_layout) {// 微信支付
            toPay(rechargeId, Global.WEICHAT);
        }
    }

    // Activity跳转
    private void toActivity() {
        Intent intent = new Intent();
        intent.setClass(PayActivity.this, IsLoggendActivity.class);
        startActivity(intent);
        finish();
    }

    // 创建订单并发起支付
    private void toPay(String rechargeId, String payType) {
        // The loading dialog stays up while the order is created and is dismissed after getPay
        // returns, unless the activity was destroyed in the meantime.
        final Dialog loadingDialog = CustomerDiglog
                .getInstance()
                .createLoadingDialog(PayActivity.this,
                        getResources().getString(R.string.pay_order_create));
        new Thread() {
            @Override
            public void run() {
                // A network request and JSON parse, kept off the main thread. A null result means
                // the request threw IOException or the body was empty.
                PayReq payReq = getPay(rechargeId, payType);

                // destroy is set in ParentActivity.onDestroy. Checking it skips the dialog and
                // payment work when the screen was closed during the request.
                if (!destroy) {
                    loadingDialog.dismiss();
                    if (payReq == null) {
                        Comm.toastMessage("处理失败");
                    } else {
                        // Only a "success" state whose payType equals Global.ALIPAY starts a
                        // payment. Any other state shows the server's tips text instead.
                        if (payReq.getStates().equals("success")) {
                            if (payReq.getPayType().toString()
                                    .equals(Global.ALIPAY)) {// 支付宝
                                alipaySend(payReq.getInfo());
                            }
                        } else {
                            Comm.toastMessage(payReq.getTips());
                        }
                    }
                }

            }

        }.start();

    }

    public class MyPayHandler extends Handler {
        /**
         * A weak reference, so a message still in the queue does not keep a finished activity from
         * being collected.
         */
        private WeakReference<PayActivity> weakReference;

        private MyPayHandler(PayActivity payActivity) {
            weakReference = new WeakReference<>(payActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayActivity payActivity = weakReference.get();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string returned by PayTask.pay, and PayResult
                    // extracts resultStatus from it. 9000, 4000 and 6000 get their own handling;
                    // any other code is reported as a failed payment.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (Integer.valueOf(resultStatus) == 9000) {
                        Comm.toastMessage("订单支付成功!");
                        payActivity.finish();
                    } else if (Integer.valueOf(resultStatus) == 4000) { // 使用webview调用H5支付方式作为辅助支付途径
                        // For status 4000 the page URL is Global.HOST plus alipay/index.htm with
                        // the user id, the recharge id and dengluma. For example, user 42 and
                        // recharge 7 give index.htm?id=42&chongzhibianhao=7&dengluma=...&type=1,
                        // which opens in BrowerActivity.
                        UserInfo userInfo = Comm.getUserInfo(PayActivity.this);
                        String paramUrl = MessageFormat
                                .format("alipay/index.htm?id={0}&chongzhibianhao={1}&dengluma={2}&type=1",
                                        String.valueOf(userInfo.getId()), rechargeId,
                                        userInfo.getDengluma());

                        StringBuilder reqUrl = new StringBuilder(Global.HOST);
                        reqUrl.append(paramUrl);

                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", reqUrl.toString());
                        intent.setClass(PayActivity.this, BrowerActivity.class);
                        startActivity(intent);
                        // Every status branch finishes the activity, so the user leaves the pay
                        // screen whatever the result.
                        payActivity.finish();
                    } else if (Integer.valueOf(resultStatus) == 6000) {
                        // 支付服务正在升级，该通道暂时不可用!
                        Comm.toastMessage("支付服务正在进行升级,请稍后再试!");
                        payActivity.finish();
                    } else {
                        Comm.toastMessage("订单支付失败!");
                        payActivity.finish();
                    }
                }
                break;
            }
        }
    }

    private PayReq getPay(String rechargeId, String payType) {
        UserInfo userInfo = Comm.getUserInfo(PayActivity.this);
        // String.valueOf on the id keeps MessageFormat from formatting it as a number with
        // grouping, where 12345 would become "12,345".
        String paramUrl = MessageFormat
                .format("alipay/alipayInfo.htm?chongzhibianhao={0}&id={1}&dengluma={2}&payType={3}",
                        rechargeId, String.valueOf(userInfo.getId()), userInfo.getDengluma(),
                        payType);
        StringBuilder reqUrl = new StringBuilder(Global.HOST);
        reqUrl.append(paramUrl);
        String respJson;
        try {
            // On IOException getPay returns null at once without retrying, and toPay then shows
            // its failure toast.
            respJson = OkHttpUtil.get(reqUrl.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(respJson, PayReq.class);
    }

    private void alipaySend(String payInfo) {
        try {
            // 启动支付宝
            PayTask alipay = new PayTask(PayActivity.this);
            // PayTask.pay blocks until the Alipay flow ends, which is why it runs on toPay's
            // worker thread. Its result string reaches the main thread through myPayHandler.
            String result = alipay.pay(payInfo);
            Message msg = Message.obtain();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            myPayHandler.sendMessage(msg);
        } catch (Exception e) {
            // Any exception from the SDK is only logged. In that case no message is sent and the
            // screen stays open without a result.
            e.printStackTrace();
        }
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
