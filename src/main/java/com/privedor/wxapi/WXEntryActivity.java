/*
 * Receives WeChat SDK callbacks for sign-in and sharing and turns them into server calls. onCreate
 * registers the app with the SDK and hands the launching intent to it, which then calls onResp. A
 * sign-in result sends the auth code to the server on a worker thread, and the reply fills the
 * shared wxUserInfo field. getLeBoUser then reads that field to log in, or to register and log in.
 * A share result records the share for the stored user, and several paths end by finishing the
 * activity.
 */
package com.privedor.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.bean.WxUserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.Login;
import com.privedor.event.LuckyDraw;
import com.privedor.event.Registe;
import com.privedor.util.CustomerDiglog;
import com.privedor.util.OkHttpUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Dialog dialog;

    private WxUserInfo wxUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Comm.initStatusBar(this);
        setContentView(R.layout.activity_wxentry);

        // The SDK client must exist before handleIntent, because handleIntent dispatches the
        // response to onResp through this object.
        regToWx();
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Cancel and denied results just close the screen; an error code not listed in the inner
        // switches leaves the activity open.
        switch (resp.getType()) {
            case 1://微信登录回调[获取openid并登录]
                SendAuth.Resp sendResp = null;
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // Only a sign-in result reaches this branch, so the cast to SendAuth.Resp
                        // holds; its code is the one-time value the server trades for profile
                        // data.
                        sendResp = (SendAuth.Resp) resp;
                        final String authCode = sendResp.code;
                        if (!authCode.equals("")) {
                            dialog = CustomerDiglog.getInstance().createLoadingDialog(WXEntryActivity.this, "请稍等...");
                            // The HTTP calls block, so they run off the main thread while the
                            // loading dialog is shown.
                            new Thread(new Runnable() {
                                public void run() {
                                    // getWxInfo returns null only when the reply fails to parse or
                                    // the request throws an I/O error; an empty or non-success
                                    // reply returns an unfilled object, so no toast appears in
                                    // that case.
                                    if (getWxInfo(authCode) == null) {
                                        // The exchange failed: say so and end the sign-in.
                                        Comm.toastMessage(getResources().getString(R.string.connect_error_toast));
                                        finish();
                                    }
                                    dialog.dismiss();
                                }
                            }).start();
                        }
                        break;
                }
                break;
            case 2://微信分享成功回调
                final UserInfo user = Comm.getUserInfo(this);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // An id of 0 is taken as no stored user, so there is no one to credit and
                        // the screen closes.
                        if(user.getId()==0){
                            finish();
                        }else {
                            dialog = CustomerDiglog.getInstance().createLoadingDialog(WXEntryActivity.this, "请稍等...");
                            new Thread(new Runnable() {
                                public void run() {
                                    // Records the share under the stored user id, with 0 passed as
                                    // the last argument.
                                    LuckyDraw.addShareRecord(WXEntryActivity.this, user.getId(), 0);
                                    dialog.dismiss();
                                    finish();
                                }
                            }).start();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Creates and registers the client only once; a later call leaves the existing api untouched.
     */
    private void regToWx() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Global.WX_APPID, true);
            api.registerApp(Global.WX_APPID);
        }
    }

    /***
     * 根据微信code获取微信用户相关信息
     *
     * @param code
     */
    private WxUserInfo getWxInfo(String code) {
        String reponseInfo = "";
        // A fresh object is made on each call, and getLeBoUser later reads the openid and profile
        // fields from this shared field.
        wxUserInfo = new WxUserInfo();

        try {
            StringBuffer url = new StringBuffer(Global.HOST);
            url.append("mgruser/getWeiXinToken.htm");

            Map<String, String> requestParam = new HashMap<>();
            requestParam.put("code", code);
            requestParam.put("appid", Global.WX_APPID);

            reponseInfo = OkHttpUtil.post(url.toString(), requestParam);

            if (reponseInfo == null || reponseInfo.equals("")) {
                return wxUserInfo;
            }

            JSONObject jsonObject = new JSONObject(reponseInfo);
            // A reply whose states value is not success returns the blank object without calling
            // getLeBoUser.
            if (jsonObject == null || !jsonObject.getString("states").equals("success")) {
                return wxUserInfo;
            }else {
                wxUserInfo.setOpenid(jsonObject.getString("openid"));
                wxUserInfo.setNickname(jsonObject.getString("nickname"));
                wxUserInfo.setSex(jsonObject.getInt("sex"));
                wxUserInfo.setCity(jsonObject.getString("city"));
                wxUserInfo.setProvince(jsonObject.getString("province"));
                wxUserInfo.setCountry(jsonObject.getString("country"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Reached only after a success reply has filled wxUserInfo, which getLeBoUser depends on.
        getLeBoUser();

        return wxUserInfo;
    }

    /**
     * Looks up the account for the WeChat openid and then either logs in directly or registers and
     * then logs in. It finishes the activity only when that call returns true, and exceptions are
     * logged while the screen stays open.
     */
    private void getLeBoUser() {
        String reponseInfo = "";

        try {
            StringBuffer url = new StringBuffer(Global.HOST);
            url.append("mgruser/getLeBoUserByOpenId.htm");

            Map<String, String> requestParam = new HashMap<>();
            requestParam.put("openid", wxUserInfo.getOpenid());

            reponseInfo = OkHttpUtil.post(url.toString(), requestParam);

            if (reponseInfo == null || reponseInfo.equals("")) {
                return;
            }

            JSONObject jsonObject = new JSONObject(reponseInfo);
            if (jsonObject != null) {
                String openid = wxUserInfo.getOpenid();
                String nickName = wxUserInfo.getNickname().trim();
                int sex = wxUserInfo.getSex();
                String city = wxUserInfo.getCity();
                String province = wxUserInfo.getProvince();
                String country = wxUserInfo.getCountry();

                // Keeps the first 8 characters of the trimmed nickname, so "  abcdefghij " becomes
                // "abcdefgh".
                if (nickName.length() > 8) {
                    nickName = nickName.substring(0, 8);
                }

                // A non-success lookup logs in by openid with the flag set to true; a success
                // lookup registers with the profile fields first and logs in with the flag set to
                // false only if registration returns true.
                if (!jsonObject.getString("states").equals("success")) {
                    if (Login.login(WXEntryActivity.this, true, 0, "", "", openid, "")) {
                        finish();
                    }
                }else {
                    if (Registe.registerWX(true, openid, nickName, sex, province, country, city, 1)) {
                        Login.login(WXEntryActivity.this, false, 0, "", "", openid, "");
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // api is set in onCreate, so it is non-null here; this releases the registration made in
        // regToWx.
        api.unregisterApp();
    }
}
