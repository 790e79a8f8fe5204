/*
 * Turns raw server chat messages into coloured rows for the chat list and into danmaku overlay
 * items. update parses each message with Result and branches on its command: shown messages become
 * a SpannableString that showMessageToView hands to the activity's main handler as code 305.
 * getTextView later builds the row view from that bean. Commands that carry danmaku text go
 * through putToDanmuQueue, which drops repeats of the same text within one second. A thread
 * started in onCreate drains that queue into DanmakuHandler until onDestroy stops it. Nearly every
 * path reaches the UI through the static VideoPlayActivity.activity, so that field must be set
 * before these methods run.
 */
package com.privedor.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privedor.R;
import com.privedor.activity.IndexActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.adapter.ChatLayoutAdapter;
import com.privedor.bean.AnimateBean;
import com.privedor.bean.MessageShowBean;
import com.privedor.bean.MsgPotting;
import com.privedor.bean.Result;
import com.privedor.danmaku.DanmakuHandler;
import com.privedor.event.Comm;
import com.privedor.util.Checks;
import com.privedor.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatFragment extends Fragment {
	/**
	 * Static, so it is shared by every ChatFragment instance; it holds the time of the last
	 * gift-success toast, used by the GIFTSTATE branch to show that toast at most once per 2000
	 * ms.
	 */
	private static Date giftSuccessDate = null;
	private View view;
	/**
	 * Set in onCreateView and used only by getTextView, so rows can only be built after the view
	 * has been created.
	 */
	private LayoutInflater mInflater;

	public ListView msg_chat;
	public ChatLayoutAdapter chatLayoutAdapter;

	// 用于保存弹幕消息的队列
	private BlockingQueue<Object[]> danmuQueue = new LinkedBlockingQueue<Object[]>();
	// 用于存放信息最近一次放入队列的时间，以信息内容作为键值
	private Map<String, Date> danmuTime = new HashMap<String, Date>();
	/**
	 * Minimum gap in milliseconds between two enqueues of the same danmaku text; see
	 * putToDanmuQueue.
	 */
	private long danmuDelayTime = 1000;
	// 从队列取信息的间隔时间（毫秒）
	private long danmuTakeInterval = 50;
	/**
	 * Set by onDestroy on the main thread and read by the drain thread to leave its loop.
	 */
	private boolean closed = false;
	
	/**
	 * Makes the LOGOUT branch act only once per fragment instance, even if the server repeats the
	 * command.
	 */
	private boolean isHandleLogout = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The drain thread is started here, before any view exists, so danmaku queued early are
		// kept until the thread takes them.
		startPoolDanmuToDanmakuHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (isAdded()) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built from the activity rather than from the inflater passed in, because getTextView
		// keeps using it after this call returns.
		mInflater = LayoutInflater.from(VideoPlayActivity.activity);
		view = inflater.inflate(R.layout.chat_layout, container, false);
		msg_chat = (ListView) view.findViewById(R.id.msg_chat);
		
		// The adapter starts with an empty list; each chat row is a whole ViewGroup rather than a
		// data item.
		chatLayoutAdapter = new ChatLayoutAdapter(VideoPlayActivity.activity, new ArrayList<ViewGroup>());
		msg_chat.setAdapter(chatLayoutAdapter);
		
		if (VideoPlayActivity.activity != null) {
			// Stores this fragment in the activity's chatFragment field; the null check skips this
			// when the activity is not yet set.
			VideoPlayActivity.activity.chatFragment = this;
		}

		// 显示公告
		if (!Checks.isNull(IndexActivity.gonggao)) {
			// The IndexActivity.gonggao text gets the system colours and background "0", which
			// getTextView treats as no background colour.
			SpannableString spannableString = Utils.setNameFontColor(
					IndexActivity.gonggao,
					VideoPlayActivity.activity.getResources().getColor(
							R.color.liaotianSystemColor),
					VideoPlayActivity.activity.getResources().getColor(
							R.color.liaotianNickNameColor));
			showMessageToView(spannableString, "0");
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the danmaku thread: the empty item wakes its take().
		closed = true;
		danmuQueue.offer(new Object[0]);
	}

	/**
	 * Removes at most one row per call, and only when there are more than 50. Calling it after
	 * each added row keeps the list at 50: a 51st row brings the count to 51, and one removal
	 * brings it back. It does not notify the adapter itself.
	 */
	public void handleLine() {
		// 当聊天内容的条数多于一定的值，删除第一条
		if (chatLayoutAdapter.getCount() > 50) {
			chatLayoutAdapter.getLstItems().remove(0);
		}
	}

	/**
	 * 
	 * @param msg
	 *            服务器发送的消息
	 */
	public void update(final String msg) {
		// Messages that arrive before onCreateView has set msg_chat are dropped silently.
		if (msg_chat != null) {
			final MsgPotting msgPotting = new MsgPotting();
			// Result splits the raw text into a command and its fields; every branch below reads
			// from it.
			final Result result = new Result(msg);
			String command = result.getCommand();
			msgPotting.command = command;
			msgPotting.context = VideoPlayActivity.activity;
			msgPotting.mDanmakuView = VideoPlayActivity.activity.mDanmakuView;
			msgPotting.handler = VideoPlayActivity.activity.myMainHandler;
			// Chat-style branches follow the same pattern: colour the text and nickname, then
			// replace expression markers and level markers, then post the row. MESSAGE and similar
			// branches also enqueue a danmaku.
			if (command.equals("SYSTEM")) {
				msgPotting.msgValue = result.getValue();
				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue, msgPotting.context.getResources()
								.getColor(R.color.liaotianSystemColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());
			} else if (command.equals("MESSAGE")) {
				// The row shows value, while the danmaku is built from messageInfo; the two texts
				// come from separate fields of the message.
				msgPotting.msgValue = result.getValue();
				msgPotting.messageInfo = result.getMessageInfo();
				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue, msgPotting.context.getResources()
								.getColor(R.color.liaotianColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());

				// 添加弹幕信息
				SpannableString span = Utils.setFontColor(
						msgPotting.messageInfo, msgPotting.context
								.getResources().getColor(R.color.danmuColor));
				span = Utils.getExpressionStringForDanmu(msgPotting.context,
						span);
				span = Utils.getLevelStringForDanmu(msgPotting.context, span);

				putToDanmuQueue(msgPotting, span);
			} else if (command.equals("BROADCASTSTATE")) {
				// Only SUCCESS gives feedback; any other value of this command is ignored.
				if (result.getValue().equals("SUCCESS")) {
					// 发送完成
					VideoPlayActivity.activity.toastMessage("发送完成");
				}
			} else if (msgPotting.command
					.equals("GIFTSYSTEM")) {
				// 用于礼物信息部分
				// liaotianGiftColor liaotianGiftNickNameColor danmuGiftColor
				msgPotting.msgValue = result.getValue();
				// Unlike MESSAGE, the gift danmaku gets expression replacement but no level-string
				// pass.
				msgPotting.messageInfo = result.getMessageInfo();

				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue, msgPotting.context.getResources()
								.getColor(R.color.liaotianGiftColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianGiftNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());

				// 添加弹幕信息
				SpannableString span = Utils.setFontColor(
						msgPotting.messageInfo, msgPotting.context
								.getResources().getColor(R.color.danmuGiftColor));
				span = Utils.getExpressionStringForDanmu(msgPotting.context,
						span);

				putToDanmuQueue(msgPotting, span);

			} else if (msgPotting.command
					.equals("GIFTALLSYSTEM")) {
				// 用于大礼物信息部分
				msgPotting.msgValue = result.getValue();
				msgPotting.messageInfo = result.getMessageInfo();

				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue, msgPotting.context.getResources()
								.getColor(R.color.liaotianBigGiftColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianGiftNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());

				// 添加弹幕信息
				SpannableString span = Utils.setFontColor(
						msgPotting.messageInfo, msgPotting.context
								.getResources().getColor(
										R.color.danmuBigGiftColor));
				span = Utils.getExpressionStringForDanmu(msgPotting.context,
						span);

				putToDanmuQueue(msgPotting, span);
			} else if (command.equals("GIFTSTATE")) {
				if (result.getValue().equals("SUCCESS")) {
					Date currentDate = new Date();
					// The timestamp is updated only when a toast is shown. So with successes at 0,
					// 1500 and 2500 ms, toasts appear at 0 and 2500 ms, and 1500 is suppressed
					// because 1500 ≤ 2000.
					if (giftSuccessDate == null
							|| currentDate.getTime()
									- giftSuccessDate.getTime() > 2000) {
						giftSuccessDate = currentDate;
						VideoPlayActivity.activity.toastMessage("礼物发送成功");
					}
				}

				// 金币不足的时候跳转到充值页面
				if (result.getValue().equals("LESSTHAN")) {
					// LESSTHAN sends the user to recharge; it is checked independently of the
					// SUCCESS test above.
					VideoPlayActivity.activity.toRecharge();
				}

			} else if (command.equals("GIFT")) {
				// 使用此函数弹出礼物
				VideoPlayActivity.activity.addGift(result.getGiftId());

			} else if (command.equals("ZAN")) {
				result.getZanCount();
				result.getLebi();

				// The counter is only updated when txtZan exists. Only the four count and lebi
				// pairs below trigger an animation; any other pair updates the counter silently.
				if (VideoPlayActivity.activity.txtZan != null) {
					// Posted to the view so the text is changed on the UI thread. The current text
					// is parsed as an integer and the count is added, for example "12" plus 2
					// becomes "14".
					VideoPlayActivity.activity.txtZan.post(new Runnable() {
						@Override
						public void run() {
							VideoPlayActivity.activity.txtZan.setText(String
									.valueOf(Integer
											.parseInt(VideoPlayActivity.activity.txtZan
													.getText().toString())
											+ result.getZanCount()));
						}
					});
				}

				// 设置动画效果
				if (result.getZanCount() == 1 && result.getLebi() == 0) {
					// 蝴蝶
					VideoPlayActivity.activity.showHeart(R.drawable.butterfly,
							4.0f, 0.5f, true);

				} else if (result.getZanCount() == 2 && result.getLebi() == 0) {
					// 红色蝴蝶
					VideoPlayActivity.activity.showHeart(
							R.drawable.red_butterfly, 4.0f, 0.5f, true);

				} else if (result.getZanCount() == 1 && result.getLebi() == 5) {
					VideoPlayActivity.activity.showHeart(
							R.drawable.five_lebi, 4.0f, 0.5f, true);

				} else if (result.getZanCount() == 2 && result.getLebi() == 10) {
					VideoPlayActivity.activity.showHeart(
							R.drawable.ten_lebi, 4.0f, 0.5f, true);

				}

			} else if (command.equals("ERROR")) {
				// 出错
				msgPotting.msgValue = result.getValue();
				// Errors are shown both as a toast and as a chat row; no level-string pass is
				// applied.
				VideoPlayActivity.activity.toastMessage(result.getValue());
				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue, msgPotting.context.getResources()
								.getColor(R.color.liaotianSystemColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianGiftNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());
			} else if (command.equals("WARN") || command.equals("TIPS")) {
				// 警告
				msgPotting.msgValue = result.getValue();
				// WARN and TIPS share the same handling as ERROR.
				VideoPlayActivity.activity.toastMessage(result.getValue());
				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue, msgPotting.context.getResources()
								.getColor(R.color.liaotianSystemColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianGiftNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());
			} else if (command.equals("LEVELUP")) {
				// 升级信息
				msgPotting.msgValue = result.getValue();

				// The level number is wrapped in a [LEVEL…] token before getLevelString runs over
				// the text.
				SpannableString spannableString = Utils.setNameFontColor(
						"恭喜你已升级到了 [LEVEL" + msgPotting.msgValue + "]",
						msgPotting.context.getResources().getColor(
								R.color.liaotianSystemColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianNickNameColor));
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());

				// Runs off the calling thread. It issues six alpha steps on levelUp that alternate
				// fade-in and fade-out, with the third argument rising from 200 to 700, and then
				// hides the view.
				new Thread() {
					public void run() {

						AnimateBean ab = new AnimateBean();
						ab.setStartAlpha(0);
						ab.setEndAlpha(255);
						VideoPlayActivity.activity.animateUtils
								.moveThread(
										VideoPlayActivity.activity.levelUp, ab,
										200);

						AnimateBean ab1 = new AnimateBean();
						ab1.setStartAlpha(255);
						ab1.setEndAlpha(0);
						VideoPlayActivity.activity.animateUtils
								.moveThread(
										VideoPlayActivity.activity.levelUp, ab1,
										300);

						AnimateBean ab2 = new AnimateBean();
						ab2.setStartAlpha(0);
						ab2.setEndAlpha(255);
						VideoPlayActivity.activity.animateUtils
								.moveThread(
										VideoPlayActivity.activity.levelUp, ab2,
										400);

						AnimateBean ab3 = new AnimateBean();
						ab3.setStartAlpha(255);
						ab3.setEndAlpha(0);
						VideoPlayActivity.activity.animateUtils
								.moveThread(
										VideoPlayActivity.activity.levelUp, ab3,
										500);

						AnimateBean ab4 = new AnimateBean();
						ab4.setStartAlpha(0);
						ab4.setEndAlpha(255);
						VideoPlayActivity.activity.animateUtils
								.moveThread(
										VideoPlayActivity.activity.levelUp, ab4,
										600);

						AnimateBean ab5 = new AnimateBean();
						ab5.setStartAlpha(255);
						ab5.setEndAlpha(0);
						VideoPlayActivity.activity.animateUtils
								.moveThread(
										VideoPlayActivity.activity.levelUp, ab5,
										700);
						VideoPlayActivity.activity.animateUtils
								.hide(VideoPlayActivity.activity.levelUp);

					}
				}.start();

			} else if (command.equals("LOGOUT")) {
				// 登出，只处理一次
				
				if(!isHandleLogout){
					// The flag is set before Comm.logout is called, so a LOGOUT that arrives
					// during logout is ignored.
					isHandleLogout = true;
					msgPotting.msgValue = result.getValue();
					Comm.logout(result.getValue());
				}
				
			} else if (command.equals("QUITSTATE")) {
				// 退出liaotian的提示
				if (result.getValue().equals("SUCCESS")) {
					// Leaving the chat service happens only on SUCCESS.
					VideoPlayActivity.activity.exitLiaotianService();
				}
			} else if (command.equals("WISHCOMPLETE")) {
				// 许愿完成
				msgPotting.messageInfo = result.getMessageInfo();
				// 添加弹幕信息
				SpannableString span = Utils.setFontColor(
						msgPotting.messageInfo, msgPotting.context
								.getResources().getColor(
										R.color.danmuWishColor));
				// Declared final so the anonymous thread below can capture it.
				final SpannableString span2 = Utils
						.getExpressionStringForDanmu(msgPotting.context, span);

				new Thread() {
					public void run() {

						// Sends the same wish danmaku 40 times at 200 ms intervals, roughly 8
						// seconds in all. This bypasses danmuQueue and its duplicate filter, and
						// stops early once the activity reports destroy.
						for (int i = 0; i < 40; i++) {
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (VideoPlayActivity.activity.destroy) {
								break;
							}

							DanmakuHandler.getInstance().addDanmaku(
									msgPotting.mDanmakuView, false, span2);
						}

					}
				}.start();

			} else if (command.equals("WINNING")) {
				// WINNING follows the MESSAGE pattern with its own colours, but its danmaku skips
				// the level-string pass.
				msgPotting.msgValue = result.getValue();
				msgPotting.messageInfo = result.getMessageInfo();

				SpannableString spannableString = Utils.setNameFontColor(
						msgPotting.msgValue,
						msgPotting.context.getResources().getColor(
								R.color.liaotianWinningColor),
						msgPotting.context.getResources().getColor(
								R.color.liaotianWinningNickNameColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());

				// 添加弹幕信息
				SpannableString span = Utils.setFontColor(
						msgPotting.messageInfo, msgPotting.context
								.getResources().getColor(
										R.color.danmuWinningColor));
				span = Utils.getExpressionStringForDanmu(msgPotting.context,
						span);

				putToDanmuQueue(msgPotting, span);

			} else if (command.equals("VOTE")) {
				msgPotting.msgValue = result.getValue();
				msgPotting.messageInfo = result.getMessageInfo();

				// VOTE uses a single colour via setFontColor instead of separate text and nickname
				// colours.
				SpannableString spannableString = Utils.setFontColor(
						msgPotting.msgValue,
						msgPotting.context.getResources().getColor(
								R.color.liaotianVoteColor));
				spannableString = Utils.getExpressionString(
						msgPotting.context, spannableString);
				spannableString = Utils.getLevelString(msgPotting.context,
						spannableString);
				showMessageToView(spannableString, result.getLiaotianBgColor());

				// 添加弹幕信息
				SpannableString span = Utils.setFontColor(
						msgPotting.messageInfo, msgPotting.context
								.getResources().getColor(
										R.color.danmuVoteColor));
				span = Utils.getExpressionStringForDanmu(msgPotting.context,
						span);

				putToDanmuQueue(msgPotting, span);

			} else if (command.equals("KICK")) {
				// 踢出
				if (result.getValue().equals("SUCCESS")) {
					// The background step does nothing; the task exists so that finish runs in
					// onPostExecute, which AsyncTask calls on the UI thread.
					new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... params) {
							return null;
						}

						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							VideoPlayActivity.activity.finish();
						}
					}.execute();
				}
			}
		}
	}

	/**
	 * Rows are not added here directly: the bean goes to the main handler under code 305, and the
	 * handler does the UI work on its own thread.
	 */
	private void showMessageToView(SpannableString str, String liaotianBgColor) {
		MessageShowBean msb = new MessageShowBean();
		msb.setSpannableString(str);
		msb.setLiaotianBgColor(liaotianBgColor);

		Message message = new Message();
		message.what = 305;
		message.obj = msb;
		VideoPlayActivity.activity.myMainHandler.sendMessage(message);
	}

	/**
	 * Same as the SpannableString overload; the builder is copied into a SpannableString first.
	 */
	private void showMessageToView(SpannableStringBuilder strb, String liaotianBgColor) {
		MessageShowBean msb = new MessageShowBean();
		msb.setSpannableString(new SpannableString(strb));
		msb.setLiaotianBgColor(liaotianBgColor);

		Message message = new Message();
		message.what = 305;
		message.obj = msb;
		VideoPlayActivity.activity.myMainHandler.sendMessage(message);
	}

	/**
	 * Sends the adapter to the main handler under code 307.
	 */
	private void refreshListView() {
		Message message = new Message();
		message.what = 307;
		message.obj = chatLayoutAdapter;
		VideoPlayActivity.activity.myMainHandler.sendMessage(message);
	}

	/**
	 * 这个方法返回一个包含TextView的ViewGroup对象，并把消息内容加入TextView
	 * 
	 * @param msb
	 *            MessageShowBean实例
	 * @return ViewGroup对象
	 */
	public ViewGroup getTextView(MessageShowBean msb) {
		// Inflated with a null parent, so the item layout's root layout parameters are not applied
		// at this point.
		ViewGroup viewGroup = (ViewGroup) mInflater.inflate(
				R.layout.chatlayout_listview_item, null);

		TextView textView = (TextView) viewGroup.findViewById(R.id.text);

		if (msb.getSpannableString() != null) {
			textView.append(msb.getSpannableString());
		}

		// "0" or null means no background colour. A value such as "#FF0000" is applied, while a
		// string Color.parseColor rejects is swallowed, leaving the default background.
		if (msb.getLiaotianBgColor() != null
				&& !msb.getLiaotianBgColor().equals("0")) {
			try {
				textView.setBackgroundColor(Color.parseColor(msb
						.getLiaotianBgColor()));
			} catch (Exception e) {

			}
		}

		return viewGroup;
	}

	// 把需要显示的弹幕放入队列
	private boolean putToDanmuQueue(MsgPotting msgPotting, SpannableString span) {
		boolean ret = false;
		if (span != null) {
			String danmu = msgPotting.messageInfo;
			Date date = danmuTime.get(danmu);
			Date currentDate = new Date();
			// 只有当前时间-上次保存在队列中弹幕的时间大于1秒的时候才能进队
			if (date == null
					|| currentDate.getTime() - date.getTime() > danmuDelayTime) {
				danmuTime.put(danmu, currentDate);
				try {
					// The queue is a LinkedBlockingQueue created without a capacity, so put does
					// not wait for space.
					danmuQueue.put(new Object[] { msgPotting, span });
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ret = true;
			}
		}

		return ret;
	}

	// 每隔danmuTakeInterval毫秒从队列中取一条数据发送到danmakuHandler
	private void startPoolDanmuToDanmakuHandler() {
		new Thread() {
			public void run() {
				// take() blocks until an item arrives, so the closed and destroy flags are only
				// rechecked after an item has been handed on. Together with the sleep below, at
				// most one danmaku goes out every 50 ms; for example, 10 queued items need about
				// 500 ms to drain.
				// The empty item that onDestroy queues ends the loop at once.
				while (!closed && !VideoPlayActivity.activity.destroy) {
					try {
						Object[] obj = danmuQueue.take();
						// Catches the empty array from onDestroy before it is indexed, since
						// obj[0] on a zero-length array would throw.
						if (closed) {
							break;
						}
						MsgPotting msgPotting = (MsgPotting) obj[0];
						SpannableString span = (SpannableString) obj[1];

						// 添加到DanmakuHandler的队列
						DanmakuHandler.getInstance().addDanmaku(
								msgPotting.mDanmakuView, false, span);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					try {
						// This pause paces output to at most one danmaku per danmuTakeInterval.
						sleep(danmuTakeInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
		}.start();
	}
}
