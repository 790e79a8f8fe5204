/*
 * Checks the server for a newer app build and, when one is reported, shows a modal update prompt.
 * The single shared instance holds the activity, the dialog and two flags. isLoad turns away a
 * second check while one is running. isHintVersionUpdate, once the user picks the later button,
 * turns away every later check for as long as the process lives. checkVersion reads the installed
 * versionCode, sends the request with retries on a plain thread, and passes a successful result to
 * an AsyncTask whose onPostExecute builds the dialog.
 */
package com.privedor.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.activity.UpdateActivity;
import com.privedor.bean.Version;
import com.privedor.bean.VersionSet;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.text.MessageFormat;

// 检查版本
public class UpdateManager {
    // 提示语
    public boolean isHintVersionUpdate = false;
    // 是否加载中
    public boolean isLoad = false;

    /**
     * Context for the notice dialog. A null argument to checkVersion keeps the previously stored
     * activity.
     */
    public Activity context;

    /**
     * Last dialog shown, kept so that a new notice can dismiss one that is still visible.
     */
    public Dialog noticeDialog;

    private UpdateManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, so the
     * instance is built lazily and once, without locking.
     */
    private static class SingletonHolder{
        private static  UpdateManager INSTANCE = new UpdateManager();
    }
    
    public static UpdateManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    // 判断是否检查版本
    public void checkVersion(Activity context) {
        // 判断是否隐藏提示信息
        if (context != null){
            this.context = context;
        }
        // A user who chose later, or a check already running, makes this call do nothing. The
        // package info is read on the calling thread, before the worker starts.
        if (!isHintVersionUpdate && !isLoad) {
            final PackageInfo info = Comm.getVersion(this.context);
            isLoad = true;
            // 检测新版本
            new Thread() {
                @Override
                public void run() {
                    final VersionSet versionSet = doCheckVersion(info.versionCode);

                    // Only a non-null result whose states is exactly "success" leads to a dialog;
                    // any other result ends silently.
                    if (versionSet != null && versionSet.getStates().equals("success")) {
                        final Version version = versionSet.getVersion();
                        // The task does no background work; it exists so that showNoticeDialog
                        // runs in onPostExecute, on the UI thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // 显示提示对话框
                                showNoticeDialog(version);
                            }
                        }.execute();
                    }

                    // Cleared when the request ends, which can come before the dialog appears, so
                    // a new check may start while the prompt is still up.
                    isLoad = false;
                }
            }.start();
        }
    }

    /**
     * 检测版本信息
     *
     * @return
     */
    private VersionSet doCheckVersion(int versionCode) {
        return doCheckVersion(versionCode, Comm.RETRIES);
    }

    /**
     * Each failed attempt sleeps one second and recurses with one retry fewer, so a starting count
     * of 2 allows up to three requests. At zero, a failure returns null.
     */
    private VersionSet doCheckVersion(int versionCode, int retries) {
        VersionSet versionSet = null;

        try {
            isLoad = true;
            // versionCode goes in as a string because MessageFormat would group a plain number,
            // writing 1234 as 1,234.
            String paramUrl = MessageFormat.format("version/getVersionInfo.htm?versionCode={0}",String.valueOf(versionCode));

            StringBuffer sb = new StringBuffer(Global.HOST);
            sb.append(paramUrl);

            String respJson = OkHttpUtil.get(sb.toString());

            Gson gson = new Gson();
            versionSet = gson.fromJson(respJson,VersionSet.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (retries == 0) {
                return null;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            versionSet = doCheckVersion(versionCode, retries - 1);
        }

        return versionSet;
    }



    /**
     * 显示提示dialog
     *
     * @param version
     */
    private void showNoticeDialog(final Version version) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            try {
                noticeDialog.dismiss();
            } catch (Exception e) {
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so it closes only through its buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(version.getDesc());
        // 升级
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 启动下载
                        Intent intent = new Intent();
                        intent.setClass(context, UpdateActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("versionEnable", version.getEnable());
                        extras.putString("versionUrl", version.getUrl());
                        intent.putExtras(extras);

                        context.startActivity(intent);
                    }
                }
        );
        // 稍后
        if (version.getEnable().intValue() == 0) {
            builder.setNegativeButton(R.string.soft_update_later,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 设置变量为true，强制更新则再次登录时还会提示更新
                            isHintVersionUpdate = true;

                            dialog.dismiss();
                        }
                    }
            );
        }

        noticeDialog = builder.create();
        noticeDialog.show();
    }
}
