/*
 * Wires the two buttons of the share popup: one posts a room link to WeChat Moments through the
 * WeChat SDK, the other shares to QQ Zone through the Tencent SDK. Both read the static
 * VideoPlayActivity.fenxiangType to choose the text and image. Each then dismisses the popup and
 * resets the type to 0, so a later share defaults to the room announcement unless the type is set
 * again before the click.
 */
package com.privedor.ui.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.privedor.R;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.listener.QZoneShareListener;
import com.privedor.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享
 *
 */
public class SharePopupWindowHandle
{
    private static class SingletonHolder
    {
        private static SharePopupWindowHandle INSTANCE = new SharePopupWindowHandle();
    }

    private SharePopupWindowHandle()
    {
    }

    public static SharePopupWindowHandle getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 分享点击事件（微信朋友圈、QQ空间）
     */
    public void ShareClick(View view, PopupWindow window, IWXAPI api, String roomName, Integer roomId, Activity context, Tencent mTencent)
    {
        LinearLayout share_pyq = (LinearLayout) view.findViewById(R.id.share_pyq);
        LinearLayout share_qqzone = (LinearLayout) view.findViewById(R.id.share_qqzone);
        // 分享到微信朋友圈
        final PopupWindow window2 = window;
        final IWXAPI api2 = api;
        final String roomName2 = roomName;
        final Activity context2 = context;
        final Integer roomId2=roomId;
        share_pyq.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://www.liveshow.example/zhibo/play.htm?roomid="+String.valueOf(roomId2);
                WXMediaMessage msg = new WXMediaMessage(webpage);
                // Type 0 announces the room and type 1 sends a win message with a different image;
                // any other value sends the link with no title or thumbnail.
                if(VideoPlayActivity.fenxiangType==0)
				{
				    msg.title = "主播 " + roomName2 + " ,在乐播开播了,大家快来围观!";
				    Bitmap thumb = BitmapFactory.decodeResource(context2.getResources(), R.drawable.image_shareimg);
				    msg.thumbData = Utils.bmpToByteArray(thumb, true);
				}
				else if(VideoPlayActivity.fenxiangType==1)
				{
				    msg.title = "哼,一个能打的都没有,晒家又赢了!";
				    Bitmap thumb = BitmapFactory.decodeResource(context2.getResources(), R.drawable.image_shareimg_dou);
				    msg.thumbData = Utils.bmpToByteArray(thumb, true);
				}
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The timeline scene posts to Moments rather than to a single chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api2.sendReq(req);
                window2.dismiss();
                VideoPlayActivity.fenxiangType=0;
            }
        });
        // 分享到QQ空间
        final Tencent mTencent_f = mTencent;

        share_qqzone.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                Bundle params = new Bundle();
                // These bundle keys and values are passed as they are to shareToQzone; types 0 and
                // 1 choose the summary and image URL as in the WeChat branch, and any other value
                // leaves both unset.
                params.putInt("req_type", 1);
                params.putString("title", "乐播Live");
                if(VideoPlayActivity.fenxiangType==0){
                    params.putString("summary", "主播 " + roomName2 + " ,在乐播开播了,大家快来围观!");
                    ArrayList<String> imgUrl = new ArrayList<String>();
                    imgUrl.add("http://www.liveshow.example/source/img/fengxiang/image_shareimg.png");
                    params.putStringArrayList("imageUrl", imgUrl);
                }
                else if(VideoPlayActivity.fenxiangType==1)
                {
                    params.putString("summary", "哼,一个能打的都没有,晒家又赢了!");
                    ArrayList<String> imgUrl = new ArrayList<String>();
                    imgUrl.add("http://www.liveshow.example/source/img/fengxiang/2121.png");
                    params.putStringArrayList("imageUrl", imgUrl);
                }
                // The target link carries the room id, as in the WeChat share.
                params.putString("targetUrl", "http://www.liveshow.example/zhibo/play.htm?roomid="+String.valueOf(roomId2));

                // QZoneShareListener receives the result callback; the popup is dismissed right
                // after the call, without waiting for that result.
                mTencent_f.shareToQzone(context2, params, new QZoneShareListener(context2));
                window2.dismiss();
                VideoPlayActivity.fenxiangType=0;
            }
        });
    }
}
