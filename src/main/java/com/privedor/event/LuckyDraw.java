/*
 * Wraps three game endpoints on Global.HOST as static calls that wait for the server's reply:
 * recording a share, adding a lottery entry for a user, and fetching the user's lottery record for
 * the current day. Each builds a form map and posts it through OkHttpUtil.post. The first two read
 * the reply's "states" field and treat "success" as true. The third maps the whole reply into a
 * LotteryRecord with Gson. Network and parse errors are caught inside, so callers only ever see
 * false or null.
 */
package com.privedor.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.privedor.R;
import com.privedor.bean.LotteryRecord;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDraw {


    /**
     * 添加用户分享记录
     *
     * @param context
     * @param userid  :用户id
     * @param fxqdid  :分享渠道id
     * @return 是否成功
     */
    public static boolean addShareRecord(Context context, int userid, int fxqdid) {

        boolean succ = false;

        StringBuffer sb = new StringBuffer(Global.HOST);
        sb.append("game/addShareRecord.htm");

        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("userid", String.valueOf(userid));
        requestParam.put("fxqdid", String.valueOf(fxqdid));

        String respJson = null;
        try {
            respJson = OkHttpUtil.post(sb.toString(), requestParam);
            // An empty or missing body counts as failure before any parsing, so the JSONObject
            // constructor only sees a non-empty string.
            if (respJson == null || respJson.equals("")) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(respJson);
            if (jsonObject != null) {
                // Only a "states" value of exactly "success" gives true. Any other value, or a
                // missing "states" key (a JSONException), leaves the result false.
                if (jsonObject.getString("states").equals("success")) {
                    succ = true;
                }
            }
        } catch (IOException e) {
            // A connection failure is shown to the user. A reply that does not parse fails
            // quietly, with only a stack trace.
            Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return succ;
    }

    /**
     * 增加用户抽取到方案
     *
     * @param context
     * @param userid
     * @param cphm
     * @param handler 接收提示信息
     * @return 是否成功
     */
    public static boolean addLotteryUser(Context context, int userid, int cphm,
                                         Handler handler) {

        boolean succ = false;

        StringBuffer sb = new StringBuffer(Global.HOST);
        sb.append("game/addLotteryUser.htm");


        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("userid", String.valueOf(userid));
        requestParam.put("cphm", String.valueOf(cphm));


        String respJson = null;
        try {
            respJson = OkHttpUtil.post(sb.toString(), requestParam);
            if (respJson == null || respJson.equals("")) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(respJson);

            if (jsonObject != null) {
                // Both branches send the server's "tips" text to the handler with what = 513, so
                // the caller hears about the reply either way. Only the success branch changes the
                // return value. The handler must therefore be non-null whenever the server
                // answers.
                if (jsonObject.getString("states").equals("success")) {
                    Message msg = new Message();
                    msg.what = 513;
                    msg.obj = jsonObject.getString("tips");
                    handler.sendMessage(msg);
                    succ = true;
                } else {
                    Message msg = new Message();
                    msg.what = 513;
                    msg.obj = jsonObject.getString("tips");
                    handler.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * 获取用户当天的彩票信息
     *
     * @param context
     * @param userid  :用户id
     * @return 彩票信息，失败时为null
     */
    public static LotteryRecord getCurrentDayCaiPiao(Context context, int userid) {

        LotteryRecord lotteryRecord = null;
        Gson g = new Gson();

        StringBuffer sb = new StringBuffer(Global.HOST);
        sb.append("game/getCurrentDayCaiPiao.htm");

        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("userid", String.valueOf(userid));

        String respJson = null;
        try {
            respJson = OkHttpUtil.post(sb.toString(), requestParam);
            // Gson returns null for a null or empty reply, so an empty body gives null without an
            // exception. Text that cannot be read as a LotteryRecord throws JsonParseException and
            // also ends in null.
            lotteryRecord = g.fromJson(respJson, LotteryRecord.class);

        } catch (IOException e) {
            // Unlike the other two calls, a connection failure here shows no toast; the null
            // return is the only signal.
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return lotteryRecord;
    }
}
