/*
 * Launch screen that finishes other tracked activities, starts PushService if it is not already
 * running, stores a positive room id passed in the launching intent, configures the analytics
 * library and then moves on to WelcomeActivity. For a stored user whose id passes the
 * employee-phone check, a dialog that cannot be cancelled asks for one of three server lines,
 * writes that line into Global and then navigates. Everyone else is sent on after a 300 ms delay,
 * but only when more than one second has passed since the last launch time saved in SetUp.
 */
package com.privedor.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.GiftManager;
import com.privedor.service.PushService;

import io.vov.vitamio.LibsChecker;

import java.util.Date;
import java.util.List;

public class FirstActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so any earlier screens held in runningActivity are closed before this one
        // builds its own state; the loop skips this instance.
        destroyRunningActivity();
        Comm.initStatusBar(this);
        // When the media library check returns false, onCreate stops here: no layout, no service
        // start and no navigation.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        setContentView(R.layout.activity_first);

        //开启push service
        if(!isServiceWork(FirstActivity.this,"com.privedor.service.PushService")){
            // Started only when no running service has PushService's full class name, so an
            // instance that is already running is not started a second time.
            Intent intentService=new Intent();
            intentService.setClass(FirstActivity.this, PushService.class);
            startService(intentService);
        }

        //记录推送带来的直播间ID
        int roomId = getIntent().getIntExtra("roomId", -1);
        // The default of -1 when the extra is absent, and any zero or negative id, leave the saved
        // SetUp untouched.
        if (roomId > 0) {
            SetUp setUp = Comm.getSetUp(this);
            setUp.setData("roomId", roomId);
            Comm.saveSetUp(setUp, this);
        }

        // Analytics settings are applied here, before onResume reports the first session for this
        // screen.
        StatService.setAppChannel(this, "腾讯应用宝", true);
        StatService.setLogSenderDelayed(10);
        StatService.setSessionTimeOut(30);// session过期时间30秒
        StatService.setOn(this, 1);
        StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);// 按时间间隔发送日志
        StatService.setDebugOn(true);

        final UserInfo userInfo = Comm.getUserInfo(this);
        boolean isEmployeePhone = false;
        // A missing user or an id of 0 skips the employee check and takes the normal delayed path
        // below.
        if (userInfo != null && userInfo.getId() != 0) {
            isEmployeePhone = GiftManager.getInstance().checkEmployeePhone(userInfo.getId());
        }
        //内部员工可选择接口线路
        if (isEmployeePhone) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请选择接口线路");
            // Not cancellable, so the only way forward is one of the three buttons. Each sets
            // HOST, WEBSITE_HOST and SERVER_HOST_IP in Global before toWelcome, so later screens
            // read the chosen line.
            builder.setCancelable(false);
            builder.setNeutralButton("测试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Global.HOST = "http://203.0.113.10:8088/appInterface/";
                    Global.WEBSITE_HOST = "http://192.168.1.151/";
                    Global.SERVER_HOST_IP = "203.0.113.10";
                    toWelcome();
                }
            });
            builder.setPositiveButton("正式", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Global.HOST = "http://iface.liveshow.example:8088/appInterface/";
                    Global.WEBSITE_HOST = "http://www.liveshow.example/";
                    Global.SERVER_HOST_IP = "chat.liveshow.example";
                    toWelcome();
                }
            });

            builder.setNegativeButton("李明", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Global.HOST = "http://192.168.1.170:8888/appInterface/";
                    Global.WEBSITE_HOST = "http://192.168.1.170/";
                    Global.SERVER_HOST_IP = "203.0.113.10";
                    toWelcome();
                }
            });
            Comm.dialogShow(this, builder);
        } else {
            //过滤重复启动事件
            SetUp setUp = Comm.getSetUp(this);
            Date date = new Date();
            // Example: a saved launch at 10:00:00.500 and this one at 10:00:01.200 gives 700 ms,
            // which is not over 1000, so flag is false and this screen stays without navigating. A
            // null saved date, as on a first launch, always passes.
            boolean flag = setUp.getLastJoinDate() == null || (date.getTime() - setUp.getLastJoinDate().getTime()) > 1000;
            if (flag) {
                // The timestamp is saved before the delay, so a second launch inside the next
                // second is filtered even while this one is still waiting.
                setUp.setLastJoinDate(date);
                Comm.saveSetUp(setUp, this);

                // The worker sleeps 300 ms and then runs an empty AsyncTask only so that toWelcome
                // is called from onPostExecute, which runs on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(300);
                        } catch (InterruptedException e) {
                            // An interrupt only prints the trace; navigation still goes ahead.
                            e.printStackTrace();
                        }
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                toWelcome();
                            }
                        }.execute();

                    }
                }.start();
            }
        }
    }

    private void toWelcome() {

        // Finishing after startActivity takes this launch screen off the back stack, so Back from
        // WelcomeActivity does not return here.
        Intent intent = new Intent();
        intent.setClass(FirstActivity.this, WelcomeActivity.class);
        startActivity(intent);
        FirstActivity.this.finish();
    }

    //检查指定服务是否在运行
    private boolean isServiceWork(Context mContext,String serviceName) {
        // Compares each running service's class name with the full name given. It returns true on
        // the first match and false when the list is empty or nothing matches.
        boolean isWork=false;
        ActivityManager myManager=(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService=myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++){
            String mName=runningService.get(i).service.getClassName().toString() ;
            if(mName.equals(serviceName)){
                isWork=true;
                break;
            }
        }
        return isWork;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the analytics library can time this screen's
        // session.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // end session logging for this Activity
        StatService.onPause(this);
    }

    private void destroyRunningActivity() {
        // runningActivity comes from ParentActivity; only other instances are finished, never this
        // one.
        for (Activity activity : runningActivity) {
            if (activity != this) {
                activity.finish();
            }
        }
    }
}
