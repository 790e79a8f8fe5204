/*
 * After a successful QQ Zone share, records the share for the logged-in user. The record is
 * written on a worker thread while a loading dialog is shown. Users with id 0 get no record, and
 * errors and cancels do nothing.
 */
package com.privedor.listener;

import android.app.Dialog;
import android.content.Context;

import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;
import com.privedor.event.LuckyDraw;
import com.privedor.util.CustomerDiglog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/***
 * 
 * 
 * description:QQzone分享
 */
public class QZoneShareListener implements IUiListener {

	private Context context;
	/**
	 * The worker reads this field when it finishes. If a second share completes first, it
	 * dismisses the newest dialog rather than the one its own call created.
	 */
	private Dialog dialog;

	public QZoneShareListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Object o) {
		final UserInfo user = Comm.getUserInfo(context);
		if (user.getId() != 0) {
			dialog = CustomerDiglog.getInstance().createLoadingDialog(context,
					"请稍等...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					LuckyDraw.addShareRecord(context, user.getId(), 1);// 增加分享记录
					dialog.dismiss();
				}
			}).start();
		}

	}

	@Override
	public void onError(UiError uiError) {
	}

	@Override
	public void onCancel() {

	}

}
