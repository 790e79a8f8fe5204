/*
 * Fetches two lists from the server, announcements and per-user push entries, and builds each
 * result set by hand from the JSON reply. In every parsed reply, "states" and "tips" are copied
 * into the set. The item list is filled only when states is "success". An empty reply, a network
 * error or a missing field ends in null. A null return therefore means the call failed, while a
 * non-null set may still carry a server-side failure in its states. The push list uses the stored
 * user's id and dengluma, and skips the request entirely when that id is 0.
 */
package com.privedor.event;

import android.content.Context;

import com.privedor.bean.Announcement;
import com.privedor.bean.AnnouncementSet;
import com.privedor.bean.HostPushInfo;
import com.privedor.bean.HostPushInfoSet;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Push {

    /**
     * 获取公告列表
     *
     * @return 公告列表，失败时为null
     */
    public static AnnouncementSet getNoticeList() {
        // The set is created before the request but is returned only when the reply parses; every
        // failure path returns null instead.
        AnnouncementSet set = new AnnouncementSet();
        StringBuffer sb = new StringBuffer(Global.HOST);
        sb.append("mgruser/getNoticeList.htm");

        String respJson = null;
        try {
            // 向服务器发送get请求
            respJson = OkHttpUtil.get(sb.toString());
            // An empty body is handled like a network failure and gives null, not an empty set.
            if (respJson == null || respJson.equals("")) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(respJson);
            if (jsonObject.getString("states").equals("success")) {


                List<Announcement> list = new ArrayList<Announcement>();
                // If a success reply has no "noticelist" array, JSONException is thrown. The
                // result is then null, not an empty set.
                JSONArray jArray = jsonObject.getJSONArray("noticelist");
                for (int i = 0; i < jArray.length(); i++) {
                    // Every element must carry all five fields. One missing field, or an id that
                    // is not a number, drops the whole list. For example, ten good notices plus
                    // one without createDate give null.
                    JSONObject jsonData = jArray.getJSONObject(i);
                    Announcement announcement = new Announcement();
                    announcement.setId(jsonData.getInt("id"));
                    announcement.setNoticeTime(jsonData.getString("noticeTime"));
                    announcement.setContent(jsonData.getString("content"));
                    announcement.setCreateDate(jsonData.getString("createDate"));
                    announcement.setNoticeTimeShow(jsonData.getString("noticeTimeShow"));
                    list.add(announcement);
                }

                set.setStates(jsonObject.getString("states"));
                set.setTips(jsonObject.getString("tips"));
                set.setAnnouncementList(list);
            } else {
                // On a non-success states the announcement list is never set, so callers must
                // check states before reading the list.
                set.setStates(jsonObject.getString("states"));
                set.setTips(jsonObject.getString("tips"));
            }


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return set;
    }

    /**
     * 获取推送列表
     *
     * @param context
     * @return 推送列表，失败时为null
     * @Title: getTuisongList
     */
    public static HostPushInfoSet getTuisongList(Context context) {
        HostPushInfoSet set = null;
        UserInfo root = Comm.getUserInfo(context);
        // With a stored id of 0 no request is sent. The set returned holds an empty list, with
        // states and tips left unset.
        if (root.getId() == 0) {
            set = new HostPushInfoSet();
            set.setHostPushInfoList(new ArrayList<HostPushInfo>());
            return set;
        }
        set = new HostPushInfoSet();
        StringBuffer sb = new StringBuffer(Global.HOST);
        Map<String, String> requestParam = new HashMap<String, String>();
        // Both the id and dengluma come from the stored UserInfo, so that record must be loaded
        // before this call can send a request.
        requestParam.put("userid", String.valueOf(root.getId()));
        requestParam.put("dengluma", root.getDengluma());
        sb.append("mgruser/getTuisongList.htm");
        String respJson = null;
        try {
            // 向服务器发送post请求
            respJson = OkHttpUtil.post(sb.toString(), requestParam);
            if (respJson == null || respJson.equals("")) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(respJson);
            if (jsonObject.getString("states").equals("success")) {


                List<HostPushInfo> list = new ArrayList<HostPushInfo>();
                JSONArray jArray = jsonObject.getJSONArray("tuisonglist");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonData = jArray.getJSONObject(i);

                    HostPushInfo hostPushInfo = new HostPushInfo();
                    // As with notices, every element needs id, userid, roomid, desc and
                    // createDate. A single missing or non-numeric field discards the whole push
                    // list.
                    hostPushInfo.setId(jsonData.getInt("id"));
                    hostPushInfo.setUserid(jsonData.getInt("userid"));
                    hostPushInfo.setRoomid(jsonData.getInt("roomid"));
                    hostPushInfo.setDesc(jsonData.getString("desc"));
                    hostPushInfo.setCreateDate(jsonData.getString("createDate"));
                    list.add(hostPushInfo);
                }

                set.setStates(jsonObject.getString("states"));
                set.setTips(jsonObject.getString("tips"));
                set.setHostPushInfoList(list);
            } else {
                set.setStates(jsonObject.getString("states"));
                set.setTips(jsonObject.getString("tips"));
            }

        } catch (IOException e) {
            // Network and parse errors are never shown to the user here; the null return is the
            // caller's only sign of them.
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return set;

    }

}
