/*
 * Static helpers shared by screens: navigation, dialogs and toasts, window setup, a retried
 * screen-size upload, and reading and writing user, setup and help records in SharedPreferences.
 * Much of it acts on currentActivity, which updateContexts must set before toastMessage, logout or
 * removeUserInfo run. Work that starts on background threads returns to the main thread in two
 * ways: through AsyncTask instances with an empty doInBackground, whose onPostExecute runs there,
 * or through View.post. logout uses the onLogout flag to block overlapping runs. It clears the
 * stored user data and shows a toast, then after one second it may open IsLoggendActivity and
 * finish the current screen.
 */
package com.privedor.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.privedor.activity.IndexActivity;
import com.privedor.activity.IsLoggendActivity;
import com.privedor.activity.LoginActivity;
import com.privedor.activity.NotLoggendActivity;
import com.privedor.activity.RechargeActivity;
import com.privedor.bean.AnimateBean;
import com.privedor.bean.HelpCache;
import com.privedor.bean.Screen;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.util.AnimateUtils;
import com.privedor.util.OkHttpUtil;
import com.privedor.util.SharedPreferencesUtils;
import com.privedor.util.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Comm {

	/**
	 * Holds the activity last passed to updateContexts and is null until then. It serves as the
	 * Context for toasts, for clearing preferences and for navigation inside logout.
	 */
	public static Activity currentActivity;

	/**
	 * How many more times a failed request is sent, a second apart, before it is given up.
	 */
	public static final int RETRIES = 3;

	/**
	 * Set to true from the start of logout until its last step, and any logout call made during
	 * that window returns at once. This plain static field is read and written from several
	 * threads.
	 */
	private static boolean onLogout = false;

	// 退出登录状态
	public static void logout(final String msg, Boolean... inOnlyFinish) {
		// The optional first varargs value becomes onlyFinish. When it is true, IsLoggendActivity
		// is not opened and the current screen is only finished. With no argument it is false.
		if (!onLogout) {
			onLogout = true;
			boolean onlyFinish = false;
			if (inOnlyFinish.length > 0) {
				onlyFinish = inOnlyFinish[0];
			}
			final boolean onlyFinishBoolean = onlyFinish;
			new Thread() {
				public void run() {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							SharedPreferencesUtils.getInstance()
									.clearPreference(currentActivity,
											"userinfo");

							Toast.makeText(currentActivity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}.execute();
					// When the current screen is NotLoggendActivity, only the data clearing and
					// the toast happen, and the flag is reset here.
					if (currentActivity instanceof NotLoggendActivity) {
						onLogout = false;
					} else {
						// Waits one second before navigating. onLogout stays true through the wait
						// and is reset only in the second task's onPostExecute.
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								if (!onlyFinishBoolean) {
									Intent intent = new Intent();
									intent.setClass(currentActivity,
											IsLoggendActivity.class);
									currentActivity.startActivity(intent);
								}
								// IndexActivity is left open, while every other current screen is
								// finished.
								if (!(currentActivity instanceof IndexActivity)) {
									currentActivity.finish();
								}
								onLogout = false;
							}
						}.execute();
					}
				};
			}.start();
		}
	}

	public static void goLogin(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static void goRecharge(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, RechargeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @param builder
	 */
	public static AlertDialog dialogShow(Activity context,
			AlertDialog.Builder builder) {
		// Returns null if the activity is finishing. If show throws, it still returns the created
		// dialog, so callers must handle both a null dialog and one that failed to show.
		AlertDialog dialog = null;
		if (!context.isFinishing()) {// 活动没有销毁，就弹出对话框
			dialog = builder.create();
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * 显示带“确定”按钮的提示对话框，返回已显示的对话框，调用者可再设置确定按钮的监听
	 */
	public static AlertDialog toastMessage_Dialog_0(String message, Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		return dialogShow(context, builder);
	}


	/**
	 * 显示short提示信息
	 * 
	 * @param message
	 */
	public static void toastMessage(final String message) {
		// Shows the toast in onPostExecute, so workers such as Find, Game and GetSMS can call this
		// after their network calls. It uses currentActivity as the Context.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT)
						.show();
			}
		}.execute();
	}

	/**
	 * @Title: initStatusBar
	 * @Description:初始化系统状态栏
	 * @param context 传入界面的上下文
	 */
	public static void initStatusBar(Activity context) {
		// The platform requires requestWindowFeature to be called before the activity's content is
		// set, so call this early in setup.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void updateContexts(Activity context) {
		// Points UpdateManager and InstallStatisticsManager at the same activity that becomes
		// currentActivity.
		UpdateManager.getInstance().context = context;
		InstallStatisticsManager.getInstance().context = context;
		currentActivity = context;
	}

	/**
	 * 统计手机屏幕大小
	 * 
	 * @param context
	 *            当前界面的context
	 */
	public static void checkWidthAndHeight(final Activity context) {
		Screen screen = new Screen();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		// Uploads only when Screen.checkScreen rejects the size, and does so on a new thread
		// because the post blocks. A sample message is "version:<name>(<code>) 720x1280".
		if (!screen.checkScreen(width, height)) {
			new Thread() {
				public void run() {
					doUpLoadAndroidScreen(context, "version:"
							+ getVersion(context).versionName + "("
							+ getVersion(context).versionCode + ") " + width
							+ "x" + height);
				}
			}.start();
		}
	}

	private static void doUpLoadAndroidScreen(Context context, String msg) {
		doUpLoadAndroidScreen(context, msg, RETRIES);
	}

	/**
	 * Each IOException waits one second and then recurses with one fewer retry. With RETRIES at 3
	 * this gives at most four posts, and it stops once retries reaches 0.
	 */
	private static void doUpLoadAndroidScreen(Context context, String msg, int retries) {
		try {
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append("mgruser/writefenBianLog.htm");

			Map<String, String> param = new HashMap<String, String>();
			param.put("yanzhengma", Utils.getCertificationParam());
			param.put("version", getVersion(context).versionName);
			param.put("errortxt", msg);
			OkHttpUtil.post(sb.toString(), param);
		} catch (IOException e) {
			e.printStackTrace();
			if (retries == 0) {
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			doUpLoadAndroidScreen(context, msg, retries - 1);
		}
	}

	/**
	 * Prints the error and returns null if the lookup fails. Flags 0 asks for no extra package
	 * data.
	 */
	public static PackageInfo getVersion(Context context) {
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * Appends a random number from 0 to 9999, unpadded, to the millisecond time. For example, time
	 * 1000 and random 7 give "10007".
	 */
	public static String getRandomStr() {
		Random random = new Random();
		return new Date().getTime() + "" + random.nextInt(10000);
	}

	// 读取SharedPreferences中的用户信息
	public static UserInfo getUserInfo(Context context) {
		// A missing record yields a new UserInfo rather than null. getSetUp and getHelpCache
		// follow the same pattern with their own keys.
		UserInfo userInfo = SharedPreferencesUtils.getInstance().getObject(
				context, "userinfo", UserInfo.class);
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	// 将相关信息保存于SharedPreferences
	public static void saveUserInfo(UserInfo userInfo, Context context) {
		// Uses the same "userinfo" key that logout and removeUserInfo clear.
		SharedPreferencesUtils.getInstance().setObject(context, "userinfo",
				userInfo);
	}
	
	// 删除用户登陆信息
	public static void removeUserInfo() {
		// Uses currentActivity as the Context, so updateContexts must have run first.
		SharedPreferencesUtils.getInstance().clearPreference(currentActivity,
				"userinfo");
	}

	public static SetUp getSetUp(Context context) {
		SetUp setUp = SharedPreferencesUtils.getInstance().getObject(context,
				"setup", SetUp.class);
		if (setUp == null) {
			setUp = new SetUp();
		}
		return setUp;
	}

	public static void saveSetUp(SetUp setUp, Context context) {
		SharedPreferencesUtils.getInstance()
				.setObject(context, "setup", setUp);
	}

	// 帮助
	public static HelpCache getHelpCache(Context context) {
		HelpCache helpCache = SharedPreferencesUtils.getInstance().getObject(
				context, "helpcache", HelpCache.class);
		if (helpCache == null) {
			helpCache = new HelpCache();
		}
		return helpCache;
	}

	// 帮助
	public static void saveHelpCache(HelpCache helpCache, Context context) {
		SharedPreferencesUtils.getInstance().setObject(context, "helpcache",
				helpCache);
	}

	/**
	 * 改变app亮度
	 * 
	 * @param context
	 * @param brightness app亮度 传-1时为系统亮度
	 */
	public static void changeAppBrightness(Context context, float brightness) {
		// The context must be an Activity, or this cast throws.
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// -1 restores the system brightness. Zero, or any negative value other than -1, becomes
		// 1.0. Positive values pass through, so 0.5 stays 0.5 and 0 becomes 1.0.
		if (brightness == -1.0f) {
			lp.screenBrightness = -1.0f;
		} else {
			if (brightness <= 0.0f) {
				lp.screenBrightness = 1.0f;
			} else {
				lp.screenBrightness = brightness;
			}
		}
		window.setAttributes(lp);
	}

	public static void handleHelp(final String key,
			final AnimateUtils animateUtils, final ImageView helpView,
			final FrameLayout content, final Activity activity) {
		if (helpView != null) {
			// If the key is already marked as helped, the overlay is removed at once. Otherwise a
			// worker thread waits one second and runs moveThread with end alpha 255 and 1000. It
			// then uses post to set a click listener on the main thread. A click runs moveThread
			// with alpha 0 and 500, then removes the view and records the key.
			final HelpCache helpCache = getHelpCache(activity);
			if (helpCache.isHelp(key)) {
				// 删除帮助
				content.removeView(helpView);
			} else {
				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						AnimateBean ab = new AnimateBean();
						ab.setEndAlpha(255);
						animateUtils.moveThread(helpView, ab, 1000);
						helpView.post(new Runnable() {
							@Override
							public void run() {
								helpView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new Thread() {
											public void run() {
												AnimateBean ab = new AnimateBean();
												ab.setEndAlpha(0);
												animateUtils.moveThread(
														helpView, ab, 500);
												helpView.post(new Runnable() {
													@Override
													public void run() {
														content.removeView(helpView);
														// The key is saved only after the dismissing click,
														// so the overlay is shown again on later calls until
														// it is tapped.
														helpCache.setHelped(key);
														Comm.saveHelpCache(helpCache,
																activity);
													}
												});
											};
										}.start();
									}
								});
							}
						});
					};
				}.start();

			}
		}
	}

}
