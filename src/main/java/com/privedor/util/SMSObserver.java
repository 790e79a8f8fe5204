/*
 * Watches the SMS content provider and, on each change, reads the newest message body and sends
 * the first standalone six-digit number in it to the handler. The same handler is passed to
 * ContentObserver, so onChange runs on that handler's thread.
 */
package com.privedor.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信箱：有新短信时读取最新的一条，取出其中的6位验证码，通过Handler发送消息516(obj为验证码)
 */
public class SMSObserver extends ContentObserver {

    public static final int MSG_CODE = 516;

    // 6位数字，前后不能紧接其它数字
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])");

    private Context context;
    private Handler handler;

    public SMSObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // Only the body column is requested, sorted newest first by date, so the first row is
            // the latest message.
            cursor = context.getContentResolver().query(Uri.parse("content://sms/"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                // A null body is matched as empty text, which finds nothing.
                Matcher matcher = CODE_PATTERN.matcher(body == null ? "" : body);
                if (matcher.find()) {
                    // The code is sent with what 516 and as the message's obj.
                    handler.obtainMessage(MSG_CODE, matcher.group()).sendToTarget();
                }
            }
        } catch (Exception e) {
            // 没有读短信的权限或没有短信箱
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
