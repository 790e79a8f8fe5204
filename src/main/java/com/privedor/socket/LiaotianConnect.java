/*
 * Keeps a line-based chat connection to the server for one room and passes each received line to
 * the activity's chat fragment. The constructor opens the socket in init and then starts this
 * thread, whose run loop reads until exit clears living. init also starts a sender thread that
 * waits 300 ms and then sends LOGIN, or RECONNECT once a login has succeeded. On a read error or
 * end of stream the loop waits a second and runs init again.
 */
package com.privedor.socket;

import com.privedor.activity.VideoPlayActivity;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 聊天服务器连接
 */
public class LiaotianConnect extends Thread {

	private Socket socket= null;
	private PrintWriter writer= null;
	private OutputStream out = null;
	private BufferedReader reader = null;
	private boolean living = true; // 监听线程状态标识
	private VideoPlayActivity activity = null;

	private int userid; // 用户ID
	private String dengluma;

	private boolean isLogin = false; // 是否已经登录

	public int room; // 房间号

	public LiaotianConnect(int userid, String dengluma, int room,
			VideoPlayActivity activity, boolean isLogin) {
		this.userid = userid;
		this.dengluma = dengluma;
		this.room = room;
		this.activity = activity;
		this.isLogin = isLogin;
		init();
		this.start();
	}

	private void init() {
		try {
			socket = CreatSocket.getInstance().newSocket();
			// If newSocket returned null this throws, and the catch only closes what exists; the
			// reader is then missing or closed, so the next readLine fails and another attempt
			// follows a second later.
			writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
		} catch (Exception e1) {
			exitForReConnect();
		}
		// 稍等片刻后发送登录或重连命令
		new Thread(){
			@Override
			public void run() {
				try {
					sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					if (isLogin)
					{
						if (!sendReconnect(room, userid, dengluma)) exitForReConnect();
					}
					else{
						if (!sendLogin(room, userid, dengluma)) exitForReConnect();
						else isLogin = true;
					}
					} catch (Exception e) {
						exitForReConnect();
					}
			}
		}.start();
	}

	public void run() {
		while (living) getMessages ();
	}

	private void getMessages() {
		if (!living)
			return;
		try {
			while(living){
				String s0;
				if ((s0 = reader.readLine()) != null && living) {
					//显示聊天信息
					 activity.chatFragment.update(s0);
				}
				// The server closed the line: reconnect.
				if (s0 == null) {
					throw new IOException("end of stream");
				}
			}
		} catch(Exception e){
			// A second between attempts; run() reads again once reconnected.
			SystemClock.sleep(1000);
			reconnect();
		}

	}
	
	
	private void reconnect(){
		if (!living)
			return;
		// isLogin is left as it is, so the new connection sends RECONNECT only if an earlier LOGIN
		// write succeeded.
		exitForReConnect();
		init();
	}

	public void exit() {
		try {
			// Cleared first so the loops stop and reconnect does nothing when closing the socket
			// makes the pending readLine fail.
			living = false;
			if (socket != null) {
				socket.close();
			}
			writer.close();
			reader.close();
			socket.close();
			interrupt();
		} catch (Exception e) {
		}
	}

	public void exitForReConnect() {
		try {
			if (socket != null) {
				socket.close();
			}
			writer.close();
			reader.close();
			socket.close();
		} catch (Exception e) {
		}
	}
	public boolean outWrite(String s){
		boolean result = false;
		
		try {
			// PrintWriter swallows IO errors and only records them, so checkError reports an
			// earlier failed write; after one, every later call on this writer returns false
			// without writing.
			if(!writer.checkError()) {
				writer.println(s);
				writer.flush();
				result = true;
			}
		}
		catch(Exception e) {
		}
		
		return result;
	}

	/**
	 * 登录
	 * @param roomid 房间ID
	 * @param userid 用户ID
	 * @param dengluma 登录码
	 */
	public boolean sendLogin(int roomid,int userid,String dengluma) {
		return outWrite("LOGIN " + roomid + " 0 0 " + userid +" " + dengluma);
	}
	/**
	 * 重新登录
	 * @param roomid 房间ID
	 * @param userid 用户ID
	 * @param dengluma 登录码
	 */
	public boolean sendReconnect(int roomid,int userid,String dengluma) {
		return outWrite("RECONNECT " + roomid + " 0 0 " + userid +" " + dengluma);
	}
	/**
	 * 发送消息
	 */
	public boolean sendMessage(int roomid,int userid,String dengluma,String msg) {
		return outWrite("BROADCAST " + roomid + " 0 0 " + userid +" " + dengluma + " " + msg);
	}
	/**
	 * 退出
	 */
	public boolean sendQuit(int roomid,int userid,String dengluma) {
		return outWrite("QUIT " + roomid + " 0 0 " + userid +" " + dengluma);
	}
	/**
	 * 送礼
	 */
	public boolean sendGift(int roomid,int giftcount,int userid,String dengluma,int giftid) {
		// Uses the same layout as the other commands (name, room, two numeric slots, user id,
		// code); giftid then giftcount fill the slots, so sendGift(5, 3, 7, "abc", 2) writes GIFT
		// 5 2 3 7 abc.
		return outWrite("GIFT " + roomid + " " + giftid + " "+ giftcount + " "+ userid +" " + dengluma);
	}
	/**
	 * 赞
	 * @param type 类型
	 */
	public boolean sendZan(int roomid,int userid,String dengluma,int type) {
		return outWrite("ZAN " + roomid + " " + type + " 0 "+ userid +" " + dengluma);
	}
}
