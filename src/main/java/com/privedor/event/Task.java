/*
 * Runs the task page's server calls: reading sign-in status, signing in, and claiming lebi, each
 * keyed by the stored user's id and dengluma. Every call first checks the TaskActivity's destroy
 * flag and returns null without a request once it is set. The status call parses its reply by hand
 * and retries on network or JSON errors. The two action calls map the reply into a ResultStateBean
 * with Gson and do not retry. A null result therefore means the page was gone, every attempt
 * failed, or, for the actions, the request failed or the body was empty.
 */
package com.privedor.event;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.activity.TaskActivity;
import com.privedor.bean.ResultStateBean;
import com.privedor.bean.SignInInfoReq;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {
    /**
     * 功能描述：获取任务签到信息，失败时重试，重试用完或页面销毁时返回null
     */
    public static SignInInfoReq singinInfo(TaskActivity context) {
        // Starts the count at Comm.RETRIES, so up to Comm.RETRIES + 1 requests are made in total.
        // For example, a value of 2 tries at counts 2, 1 and 0, giving three requests.
        return singinInfo(context, Comm.RETRIES);
    }

    private static SignInInfoReq singinInfo(TaskActivity context, int retries) {

        // Any IOException or JSONException retries by calling itself at once, with no delay and
        // one more stack frame per attempt. It stops when a reply parses, with null once
        // Comm.RETRIES retries have failed, or when the activity sets destroy.
        SignInInfoReq req = null;
        // This check ends the retries early once the page is gone.
        if (context.destroy) {
            return null;
        }
        // The user record is read again on each attempt, so a retry uses whatever id and dengluma
        // are stored at that moment.
        UserInfo root = Comm.getUserInfo(context);
        StringBuffer sb = new StringBuffer(Global.HOST);
        sb.append("mgruser/signInInfo.htm");
        String url = sb.toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", String.valueOf(root.getId()));
        map.put("dengluma", root.getDengluma());
        try {
            String respJson;

            respJson = OkHttpUtil.post(url, map);
            JSONObject jsonObject = new JSONObject(respJson);
            // req is created before states is checked. A non-success reply therefore still returns
            // a bean with tips and states set and the ten numeric fields never assigned.
            req = new SignInInfoReq();
            if (jsonObject.getString("states").equals("success")) {
                // On success all ten integer fields must be present. A missing or non-numeric one
                // throws JSONException, which retries the whole request, not just the parse.
                req.setDaylingqu(jsonObject.getInt("daylingqu"));
                req.setIslingqu(jsonObject.getInt("islingqu"));
                req.setIssign(jsonObject.getInt("issign"));
                req.setLebi(jsonObject.getInt("lebi"));
                req.setSignInCount(jsonObject.getInt("signInCount"));
                req.setXiaofei(jsonObject.getInt("xiaofei"));
                req.setMeitianxiaofei(jsonObject.getInt("meitianxiaofei"));
                req.setLingqulebi(jsonObject.getInt("lingqulebi"));
                req.setSignEnable(jsonObject.getInt("signEnable"));
                req.setLingQuEnable(jsonObject.getInt("lingQuEnable"));
            }
            req.setTips(jsonObject.getString("tips"));
            req.setStates(jsonObject.getString("states"));
        } catch (IOException e) {
            e.printStackTrace();
            // When the count has reached 0 the chain ends with null. Otherwise the result of the
            // next attempt becomes this call's result.
            req = retries == 0 ? null : singinInfo(context, retries - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            req = retries == 0 ? null : singinInfo(context, retries - 1);
        }
        return req;


    }

    /**
     * Sends one request with no retry. It returns null when the page is destroyed, when the
     * connection fails (after a toast), or when Gson gets an empty body.
     */
    public static ResultStateBean signIn(TaskActivity context) {
        ResultStateBean result = null;
        if (context.destroy) {
            return null;
        } else {
            UserInfo root = Comm.getUserInfo(context);


            StringBuffer sb = new StringBuffer(Global.HOST);
            sb.append("mgruser/signIn.htm");

            Map<String, String> requestParam = new HashMap<String, String>();
            requestParam.put("userid", String.valueOf(root.getId()));
            requestParam.put("dengluma", root.getDengluma());
            String respJson = null;
            try {
                // 向服务器发送post请求
                respJson = OkHttpUtil.post(sb.toString(), requestParam);
                Gson gson = new Gson();
                // The bean's states and tips are passed to the caller unchecked; this method does
                // not look at them.
                result = gson.fromJson(respJson, ResultStateBean.class);
            } catch (IOException e) {
                Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
                e.printStackTrace();
            }
            return result;

        }
    }

    /**
     * Follows the same flow and return rules as signIn, posting to lingquLeBi.htm.
     */
    public static ResultStateBean lingquLeBi(TaskActivity context) {
        ResultStateBean result = null;
        if (context.destroy) {
            return null;
        } else {
            UserInfo root = Comm.getUserInfo(context);


            StringBuffer sb = new StringBuffer(Global.HOST);
            sb.append("mgruser/lingquLeBi.htm");

            Map<String, String> requestParam = new HashMap<String, String>();
            requestParam.put("userid", String.valueOf(root.getId()));
            requestParam.put("dengluma", root.getDengluma());
            String respJson = null;
            try {
                // 向服务器发送post请求
                respJson = OkHttpUtil.post(sb.toString(), requestParam);
                Gson gson = new Gson();
                result = gson.fromJson(respJson, ResultStateBean.class);
            } catch (IOException e) {
                Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
                e.printStackTrace();
            }
            return result;

        }
    }


}
