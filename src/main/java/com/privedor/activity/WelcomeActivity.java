/*
 * Splash screen that shows a welcome image and then opens IndexActivity. showWelcome picks a
 * random file from the welcome cache directory and uses the bundled drawable when nothing decodes.
 * A background thread waits a second, animates the image toward alpha 255 through AnimateUtils,
 * then makes it tappable. After three more seconds it goes to IndexActivity through an AsyncTask,
 * and toMain does nothing once the inherited destroy flag is set.
 */
package com.privedor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.AnimateBean;
import com.privedor.cache.FileCache;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.InstallStatisticsManager;
import com.privedor.util.AnimateUtils;
import com.privedor.util.CyxUtils;
import com.privedor.util.ImageUtil;

import java.io.File;

public class WelcomeActivity extends ParentActivity {
	private AnimateUtils animateUtils = new AnimateUtils();
	private ImageView imageContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Comm.initStatusBar(this);
		Comm.checkWidthAndHeight(this);
		InstallStatisticsManager.getInstance().handleInstallStatistics(this);
		setContentView(R.layout.activity_welcome);
		imageContent = (ImageView) findViewById(R.id.imageContent);
		showWelcome();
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
	 * 显示欢迎画面
	 */
	private void showWelcome() {
		FileCache fileCache = Global.getWelcomeImagePath(this);
		File directory = fileCache.getMCacheDir();
		Bitmap bitmap = null;
		// A missing directory fails isDirectory, and an empty one gives length 0; both leave
		// bitmap null.
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files.length > 0) {
				// nextInt(files.length) yields 0 to length-1, so 3 files give index 0, 1 or 2 with
				// equal odds.
				File file = files[CyxUtils.random.nextInt(files.length)];
				bitmap = ImageUtil.decodeFile(file);
			}
		}

		// Also reached when decoding the chosen cached file returns null, so a broken cache file
		// still falls back to the bundled image.
		if (bitmap == null) {
			bitmap = ImageUtil.decodeResources(this, R.drawable.welcome);
		}

		imageContent.setImageBitmap(bitmap);
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AnimateBean ab = new AnimateBean();
				ab.setEndAlpha(255);
				animateUtils.moveThread(imageContent, ab, 1000);
				// The listener is attached through post so it runs on the UI thread, and only
				// after the first second, so earlier taps do nothing.
				imageContent.post(new Runnable() {
					@Override
					public void run() {
						imageContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toMain();
							}
						});
					}
				});

				// A tap during this wait opens IndexActivity early; otherwise the automatic switch
				// comes at least four seconds after showWelcome starts.
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// doInBackground is empty on purpose: the task only routes the toMain call through
				// onPostExecute instead of calling it from this worker thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {

						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						toMain();
					}
				}.execute();
			}
		}.start();

	}


	private void toMain() {
		// Both the tap and the timer call this; once destroy is set, neither starts IndexActivity.
		if (!destroy) {
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
