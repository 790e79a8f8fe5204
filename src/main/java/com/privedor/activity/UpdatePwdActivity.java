/*
 * Lets the signed-in user change their password. onCreate wires the back link and the submit
 * button to onClick. onClick checks the three text fields in a fixed order, and once they pass it
 * shows a loading dialog and calls Updata.updataPwd on a new thread with the user id, the old and
 * new passwords and the stored dengluma. The activity finishes when that call returns true, and
 * the dialog is dismissed either way.
 */
package com.privedor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;
import com.privedor.event.Updata;
import com.privedor.util.CustomerDiglog;

/**
 * 修改密碼界面
 */
public class UpdatePwdActivity extends ParentActivity implements	View.OnClickListener {
	private LinearLayout back_updatepwd;
	private Button btnupdatepwd;
	private EditText oldpwd_updatepwd, newpwd_updatepwd, repeatpwd_updatepwd;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Comm.initStatusBar(this);
		setContentView(R.layout.activity_updatepwd);
		back_updatepwd = (LinearLayout) findViewById(R.id.back_updatepwd);
		oldpwd_updatepwd = (EditText) findViewById(R.id.oldpwd_updatepwd);
		newpwd_updatepwd = (EditText) findViewById(R.id.newpwd_updatepwd);
		repeatpwd_updatepwd = (EditText) findViewById(R.id.repeatpwd_updatepwd);
		btnupdatepwd = (Button) findViewById(R.id.btnupdatepwd);
		back_updatepwd.setOnClickListener(this);
		btnupdatepwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_updatepwd:
			this.finish();
			break;
		case R.id.btnupdatepwd:
			UserInfo userInfo=Comm.getUserInfo(this);
			// The id and the strings below are final so the anonymous Runnable can capture them;
			// they are read at click time, not when the screen opens.
			final int id=userInfo.getId();
			final String oldPwd = oldpwd_updatepwd.getText().toString();
			final String newPwd = newpwd_updatepwd.getText().toString();
			final String newPwdRepeat = repeatpwd_updatepwd.getText()
					.toString();
			final String dengluma=userInfo.getDengluma();
			if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
					|| TextUtils.isEmpty(newPwdRepeat)) {
				Comm.toastMessage("密码不能为空哦!");
			} else if (!(newPwd.equals(newPwdRepeat))) {
				Comm.toastMessage("两次输入的新密码不一致哦!");
			} else if(oldPwd.length()<6||newPwd.length()<6||newPwdRepeat.length()<6){
				Comm.toastMessage("密码不能低于6位!");
			}else{
				dialog = CustomerDiglog.getInstance().createLoadingDialog(
						this, "请稍等...");
				// The field holds the dialog so the worker thread can dismiss it after the server
				// call returns.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// On false the screen stays open with the fields as typed, so the user can
						// correct them and retry.
						if(Updata.updataPwd(UpdatePwdActivity.this, id, oldPwd, newPwd,dengluma)){
							UpdatePwdActivity.this.finish();
						}
						dialog.dismiss();
					}
				}).start();
			} 
			break;
		default:
			break;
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
