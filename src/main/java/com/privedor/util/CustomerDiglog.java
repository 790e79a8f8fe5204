/*
 * Builds and shows a loading dialog from the loading_dialog layout with a custom style. The
 * singleton holds no state, so one instance serves every screen.
 */
package com.privedor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privedor.R;

/**
 * 加载对话框：createLoadingDialog创建并显示，调用者在任何线程中dismiss即可
 */
public class CustomerDiglog {

    private CustomerDiglog() {
    }

    /**
     * The holder class loads only on the first call, which creates the single instance lazily.
     */
    public static CustomerDiglog getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建并显示加载对话框
     *
     * @param context 当前界面
     * @param msg     提示文字
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);

        // The caller must keep the returned dialog to dismiss it, because it is already showing
        // and this class keeps no reference to it.
        Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        loadingDialog.setContentView(view);
        loadingDialog.show();
        return loadingDialog;
    }

    private static class SingletonHolder {
        private static CustomerDiglog INSTANCE = new CustomerDiglog();
    }
}
