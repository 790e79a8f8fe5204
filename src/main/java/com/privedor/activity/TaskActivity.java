/*
 * Shows a task page of sign-in and reward counts fetched in the background through Task. onCreate
 * hides the content behind a loading overlay and starts a thread that fills signInInfoReq; on
 * success setButton writes the counts and button states to the views and swaps the overlay for the
 * content, and on failure the overlay shows an error message. The qiandao and lingqu buttons each
 * send a request on a new thread, and on a success state they patch signInInfoReq locally and call
 * setButton again instead of fetching again. A states value of denglumaerror in any reply passes
 * its tips to Comm.logout.
 */
package com.privedor.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.ResultStateBean;
import com.privedor.bean.SignInInfoReq;
import com.privedor.event.Comm;
import com.privedor.event.Task;
import com.privedor.util.CustomerDiglog;

public class TaskActivity extends ParentActivity implements  View.OnClickListener {
	/**
	 * Shared between the fetch thread, the click threads and setButton; null until the first fetch
	 * returns a value.
	 */
	private SignInInfoReq   signInInfoReq;
	private LinearLayout    back_task;
	private LinearLayout    task_content;
	
	private LinearLayout    lingqu_layout;
	private LinearLayout   qiandao_layout;
	private TextView        signIn_count;
	private TextView        obtain_count;
	private TextView        taskcount;
	private TextView        max_taskcount;
	private TextView        meirilingqu;
	
	private Button          task_btn_qiandao;
	private Button          task_btn_lingqu;
	public  View            progressBar_content;
	public  TextView        progressBar_title;
	private FrameLayout     progressBar_layout;
	
	private  Dialog   dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Comm.initStatusBar(this);
		setContentView(R.layout.activity_task);
		
		progressBar_layout = (FrameLayout)findViewById(R.id.progressBar_layout);
		task_content = (LinearLayout)findViewById(R.id.task_content);
		back_task = (LinearLayout)findViewById(R.id.back_task);
		lingqu_layout = (LinearLayout)findViewById(R.id.lingqu_layout);
		qiandao_layout = (LinearLayout)findViewById(R.id.qiandao_layout);
		signIn_count = (TextView)findViewById(R.id.signIn_count);
		obtain_count = (TextView)findViewById(R.id.obtain_count);
		taskcount = (TextView)findViewById(R.id.taskcount);
		max_taskcount = (TextView)findViewById(R.id.max_taskcount);
		meirilingqu = (TextView)findViewById(R.id.meirilingqu);
		task_btn_qiandao = (Button)findViewById(R.id.task_btn_qiandao);
		// Both buttons start disabled and only setButton enables them, and setButton runs only
		// after signInInfoReq is non-null, so the click handlers can rely on it.
		task_btn_qiandao.setEnabled(false);
		task_btn_lingqu = (Button)findViewById(R.id.task_btn_lingqu);
		task_btn_lingqu.setEnabled(false);
		progressBar_content = findViewById(R.id.progressBar_content);
		progressBar_title = (TextView)findViewById(R.id.progressBar_title);
		
		back_task.setOnClickListener(this);
		task_btn_qiandao.setOnClickListener(this);
		task_btn_lingqu.setOnClickListener(this);
		task_content.setVisibility(View.GONE);
		progressBar_layout.setVisibility(View.VISIBLE);
		progressBar_content.setVisibility(View.VISIBLE);
		progressBar_title.setText("正在加载福利");
		new Thread(new Runnable() {
			@Override
			public void run() {
				signInInfoReq = Task.singinInfo(TaskActivity.this);
				if(signInInfoReq!=null){
					// The denglumaerror check does not stop the flow; setButton still runs with
					// the returned data.
					if(signInInfoReq.getStates().equals("denglumaerror")){
						Comm.logout(signInInfoReq.getTips(),false);
					}
					setButton();
				}
				// Still nothing after the retries: the overlay shows the failure, not the spinner.
				if(signInInfoReq==null && !destroy){
					progressBar_title.post(new Runnable() {
						@Override
						public void run() {
							progressBar_content.findViewById(R.id.progressBar).setVisibility(View.GONE);
							progressBar_title.setText(R.string.connect_error_toast);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_task:
			finish();
			break;
		case R.id.task_btn_qiandao:
			// The loading dialog is kept in the dialog field so the worker thread can dismiss it
			// as soon as Task.signIn returns, whatever the outcome.
			dialog = CustomerDiglog.getInstance().createLoadingDialog(TaskActivity.this,"请稍等...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResultStateBean stateBean = Task.signIn(TaskActivity.this);
					dialog.dismiss();
					// A null reply only dismisses the dialog; the page keeps its current state.
					if(stateBean!=null){
						if(stateBean.getStates().equals("denglumaerror")){
							Comm.logout(stateBean.getTips(),false);
						}
						if(stateBean.getStates().equals("error")){
							Comm.toastMessage(stateBean.getTips());
						}
						if(stateBean.getStates().equals("success")){
							// Marks today as signed in and adds one to the count locally, so 4
							// becomes 5, and setButton then disables this button without another
							// fetch.
							signInInfoReq.setIssign(0);
							signInInfoReq.setSignInCount(signInInfoReq.getSignInCount()+1);
							Comm.toastMessage(stateBean.getTips());
							setButton();
						}
					}
				}
			}).start();
			break;
		case R.id.task_btn_lingqu:
			dialog = CustomerDiglog.getInstance().createLoadingDialog(TaskActivity.this,"请稍等...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResultStateBean stateBean = Task.lingquLeBi(TaskActivity.this);
					dialog.dismiss();
					if(stateBean!=null){
						if(stateBean.getStates().equals("denglumaerror")){
							Comm.logout(stateBean.getTips(),false);
						}
						if(stateBean.getStates().equals("error")){
							Comm.toastMessage(stateBean.getTips());
						}
						if(stateBean.getStates().equals("success")){
							// Setting daylingqu to 0 makes setButton show the lingqu button
							// disabled with its done label, whatever islingqu holds.
							signInInfoReq.setDaylingqu(0);
							Comm.toastMessage(stateBean.getTips());
							setButton();
						}
					}
				}
			}).start();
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
	
	/**
	 * doInBackground does nothing; the AsyncTask is there so the view updates happen in
	 * onPostExecute, which AsyncTask runs on the UI thread, even though setButton is called from
	 * worker threads.
	 */
	private void setButton() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				signIn_count.setText(signInInfoReq.getSignInCount()+""); 
				obtain_count.setText(signInInfoReq.getLebi()+"");
				taskcount.setText(signInInfoReq.getXiaofei()+"");
				max_taskcount.setText(signInInfoReq.getMeitianxiaofei()+"");
				meirilingqu.setText("完成可领取"+signInInfoReq.getLingqulebi()+"乐币!");
				// For signEnable and lingQuEnable, 0 means show the row; any other value hides it.
				if(signInInfoReq.getSignEnable()==0){
					qiandao_layout.setVisibility(View.VISIBLE);
				}else{
					qiandao_layout.setVisibility(View.GONE);
				}
				if(signInInfoReq.getLingQuEnable()==0){
					lingqu_layout.setVisibility(View.VISIBLE);
				}else{
					lingqu_layout.setVisibility(View.GONE);
				}
				// An issign of 0 disables the button with the done label and the _f background;
				// any other value enables it with the _t background.
				if(signInInfoReq.getIssign()==0){
					task_btn_qiandao.setEnabled(false);
					task_btn_qiandao.setBackground(getResources().getDrawable(R.drawable.shape_task_button_f));
					task_btn_qiandao.setText("已签到");
				}else{
					task_btn_qiandao.setEnabled(true);
					task_btn_qiandao.setBackground(getResources().getDrawable(R.drawable.shape_task_button_t));
					task_btn_qiandao.setText("签到");
				}
				// Lingqu takes two checks: a daylingqu of 0 shows the done label on a disabled
				// button; otherwise an islingqu of 0 enables it, and any other islingqu keeps it
				// disabled with the plain label, so daylingqu 1 with islingqu 1 gives a disabled
				// button still reading the plain label.
				if(signInInfoReq.getDaylingqu()==0){
					task_btn_lingqu.setEnabled(false);
					task_btn_lingqu.setBackground(getResources().getDrawable(R.drawable.shape_task_button_f));
					task_btn_lingqu.setText("已领取");
				}else{
					if(signInInfoReq.getIslingqu()==0){
						task_btn_lingqu.setEnabled(true);
						task_btn_lingqu.setBackground(getResources().getDrawable(R.drawable.shape_task_button_t));
						task_btn_lingqu.setText("领取");
					}else{
						task_btn_lingqu.setEnabled(false);
						task_btn_lingqu.setBackground(getResources().getDrawable(R.drawable.shape_task_button_f));
						task_btn_lingqu.setText("领取");
					}
				}
				// The overlay is hidden and the content shown only here, so the page leaves its
				// loading state only after data has been applied.
				progressBar_layout.setVisibility(View.GONE);
				progressBar_content.setVisibility(View.GONE);
				task_content.setVisibility(View.VISIBLE);

			}
		}.execute();
	}
}
