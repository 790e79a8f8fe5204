package com.privedor.config;

import android.content.Context;
import android.os.Environment;

import com.privedor.cache.FileCache;

import java.io.File;

/**
 * App-wide settings: the server hosts (FirstActivity's line choice may change them), the SDK
 * keys, the SMS and payment type codes and the cache folders.
 */
public class Global {

    /** API base; the paths are appended to it, so it ends in "/". */
    public static String HOST = "http://iface.liveshow.example:8088/appInterface/";
    public static String WEBSITE_HOST = "http://www.liveshow.example/";
    /** Chat server host, port 1936. */
    public static String SERVER_HOST_IP = "chat.liveshow.example";

    public static final String QQ_APPID = "1105012345";
    public static final String WX_APPID = "wx5f1e2d3c4b5a6978";

    /** iFlytek speech: app id and engine. */
    public static final String mAPPID = "56a1b2c3";
    public static final String mEngineType = "cloud";

    /** SMS code count-down: length and tick in ms. */
    public static final long COUNT = 60000;
    public static final long INTERVAL = 1000;

    /** SMS code purpose sent to mgruser/sendSMS.htm: binding a phone, finding a password. */
    public static final int REGISTE_TYPE = 1;
    public static final int FINDPWD_TYPE = 2;

    /** payType of alipay/alipayInfo.htm. */
    public static final String ALIPAY = "1";
    public static final String WEICHAT = "2";

    private static final String CACHE = "lebo_cache";

    public static File getSdCard() {
        return Environment.getExternalStorageDirectory();
    }

    public static FileCache getImagePath(Context context) {
        return new FileCache(context, new File(getSdCard(), CACHE), "image");
    }

    public static FileCache getSoundPath(Context context) {
        return new FileCache(context, new File(getSdCard(), CACHE), "sound");
    }

    public static FileCache getWelcomeImagePath(Context context) {
        return new FileCache(context, new File(getSdCard(), CACHE), "welcome");
    }

    public static FileCache getDownLoadApkPath(Context context) {
        return new FileCache(context, new File(getSdCard(), CACHE), "apk");
    }
}
