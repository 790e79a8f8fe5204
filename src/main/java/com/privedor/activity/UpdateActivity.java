/*
 * Downloads an APK from the versionUrl passed in the intent extras and hands it to the package
 * installer. A DownloadApkThread streams the response body into a cache file, updating the shared
 * progress field and reporting each step to mHandler, which changes the progress bar, error layout
 * and tips on the UI thread. When the stream ends, the handler calls installApk; tapping the error
 * text starts a fresh download thread. The cancelUpdate flag, set by the cancel button or by
 * onDestroy, stops the copy loop between reads.
 */
package com.privedor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.config.Global;
import com.privedor.event.Comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends ParentActivity {

	private final int  DOWNLOAD = 1;
	private final int  DOWNLOAD_FINISH = 2;
	private final int  DOWNLOAD_ERROR = 3;
	private final int  DOWNLOAD_START = 4;
	
	private Button     cancelUpdateButton;
	private ProgressBar mProgress;
	private int         progress;
	private File        apkFile;
	private int         versionEnable;
	private boolean     cancelUpdate = false; 
	private String      versionUrl;
	private TextView    tips;
	private TextView    soft_upd_error;
	private View        soft_upd_error_layout;
	/**
	 * Messages use the four codes above; any other code shows the same error layout as
	 * DOWNLOAD_ERROR.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD_ERROR:
				mProgress.setVisibility(View.GONE);
				tips.setVisibility(View.INVISIBLE);
				soft_upd_error_layout.setVisibility(View.VISIBLE);
				break;
			case DOWNLOAD_START:
				mProgress.setVisibility(View.VISIBLE);
				tips.setVisibility(View.VISIBLE);
				soft_upd_error_layout.setVisibility(View.GONE);
				break;
			default:
				mProgress.setVisibility(View.GONE);
				tips.setVisibility(View.INVISIBLE);
				soft_upd_error_layout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Comm.initStatusBar(this);
		setContentView(R.layout.activity_update);
		mProgress = (ProgressBar)findViewById(R.id.update_progress);
		
		soft_upd_error_layout = findViewById(R.id.soft_upd_error_layout);
		tips = (TextView)findViewById(R.id.tips);
		soft_upd_error = (TextView)findViewById(R.id.soft_upd_error);
		cancelUpdateButton = (Button)findViewById(R.id.cancelUpdate);
		
		Bundle bundle = getIntent().getExtras();
		versionEnable = bundle.getInt("versionEnable");
		versionUrl = bundle.getString("versionUrl");
		
		soft_upd_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApk();
			}
		});

		cancelUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelUpdate = true;
				finish();
			}
		});
		
		// A versionEnable of 0 hides the cancel button, so the screen shows no cancel control
		// during the download.
		if(versionEnable==0){
			cancelUpdateButton.setVisibility(View.INVISIBLE);
		}
		downloadApk();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag lets a running download thread leave its loop after its current read
		// instead of writing on.
		cancelUpdate = true; 
	}
	
    private void downloadApk() {
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		public void run() {
			mHandler.sendEmptyMessage(DOWNLOAD_START);
			FileOutputStream fos = null;
			InputStream input = null;
			try {
				URL url = new URL(versionUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				input = conn.getInputStream();
				// The file name is fixed, so each download replaces the last one; any existing
				// copy is deleted first.
				apkFile = new File(Global.getDownLoadApkPath(UpdateActivity.this).getMCacheDir(), "lebo_apk");
				if (apkFile.exists()) {
					apkFile.delete();
				}
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buffer = new byte[1024];
				do {
					int numread = input.read(buffer);
					count += Math.max(numread, 0);
					// progress is the percentage of the content length read so far, so 1024 of
					// 2048 bytes gives 50, and mHandler then moves the bar to it.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
					// A read of zero or fewer bytes ends the stream: DOWNLOAD_FINISH is sent
					// before the break, and installApk runs only in response to that message.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					fos.write(buffer, 0, numread);
				} while (!cancelUpdate);
				// a cancelled download leaves no partial file behind
				if (cancelUpdate) {
					apkFile = new File(Global.getDownLoadApkPath(UpdateActivity.this).getMCacheDir(), "lebo_apk");
					if(apkFile.exists()){
						apkFile.delete();
					}
				}
			} catch (Exception e) {
				// Any failure while connecting, reading or writing switches the screen to the
				// error layout, whose error text restarts the download.
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			} finally {
				try{
					if(fos!=null){
						fos.close();		
					}
					if(input!=null){
						input.close();		
					}
				}catch (Exception e) {
				}
			}
		}
	}

	private void installApk() {
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.getPath().toString()), "application/vnd.android.package-archive");
			startActivity(intent);
			System.exit(0);
		}
	}
}
