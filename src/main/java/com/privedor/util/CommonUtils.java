/*
 * Helpers that load the cached UserInfo through Comm, change one field (room id or online key),
 * and save the whole object back.
 */
package com.privedor.util;

import android.content.Context;

import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;

/** * 公用方法 */
public class CommonUtils {

    /** * 根据房间Id修改用户缓存信息 * * @param context * @param roomId */
    public static void setCahcheUserInfoByRoomId(Context context, Integer roomId) {
        UserInfo userInfo = Comm.getUserInfo(context);
        userInfo.setRoomId(roomId);
        Comm.saveUserInfo(userInfo, context);
    }

    /** * 根据onlineKey修改用户缓存信息 * * @param context * @param onlineKey */
    public static void setCahcheUserInfoByOnlineKey(Context context, String onlineKey) {
        UserInfo userInfo = Comm.getUserInfo(context);
        userInfo.setOnlineKey(onlineKey);
        Comm.saveUserInfo(userInfo, context);
    }

}
