/*
 * Click handler for sending a tip in the video room. It requires a logged-in user and an amount of
 * at least 100, sends the amount as a gift over the chat connection, then clears the input and
 * hides the overlay.
 */
package com.privedor.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privedor.R;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;
import com.privedor.socket.LiaotianConnect;

/***
 * 
 * 
 * description：打赏功能
 */
public class DaShangOnClickListener implements View.OnClickListener {
	private View view;
	private Context context;
	private LiaotianConnect lConnect;

	public DaShangOnClickListener(View mView, Context context,
			LiaotianConnect lConnect) {
		this.view = mView;
		this.context = context;
		this.lConnect = lConnect;
	}

	@Override
	public void onClick(View v) {
		UserInfo userInfo = Comm.getUserInfo(context);
		// An id of 0 counts as not logged in. In that case the user is sent to login instead of
		// sending anything.
		if (userInfo.getId() == 0)
			Comm.goLogin((Activity) context);
		else {
			EditText dashang_edit = (EditText) view
					.findViewById(R.id.dashang_edit);
			if (dashang_edit.getText().toString().equals("")) {
				Toast.makeText(context, "请输入乐币", Toast.LENGTH_SHORT).show();
			} else {
				// A non-digit entry, or one past int range such as "99999999999", makes parseInt
				// throw. Nothing here catches that exception.
				Integer intdashang = Integer.parseInt(dashang_edit.getText()
						.toString());
				// The check includes 100 itself: 100 is sent, while 99 shows the toast.
				if (intdashang < 100)
					Toast.makeText(context, "请输入大于100的乐币", Toast.LENGTH_SHORT).show();
				else {
					// The gift goes out before the cast below. So context must be a
					// VideoPlayActivity, or the gift is sent but the input is not cleared and the
					// overlay stays open.
					lConnect.sendGift(userInfo.getRoomId(), intdashang,
							userInfo.getId(), userInfo.getDengluma(), 1);
					// 清空输入、关闭遮罩
					VideoPlayActivity activity = (VideoPlayActivity) context;
					dashang_edit.setText("");
					activity.hidePopupWindowZhezhao();
				}
			}

		}
	}

}
