/*
 * Static helpers for chat and danmaku text, share thumbnails, popup windows and the request check
 * parameter. setNameFontColor and setFontColor colour a line. The expression and level methods
 * then pass the result to replaceImage, which adds image spans for tokens found in
 * UILApplication's lookup tables, at a pixel height from dip or danmuSize.
 */
package com.privedor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.PopupWindow;

import com.privedor.application.UILApplication;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天文字的颜色、表情和等级图片，分享缩略图，弹出窗口，请求校验参数
 */
public class Utils {

    // 匹配[NAME]昵称[/NAME]
    private static final Pattern NAME_PATTERN = Pattern.compile("\\[NAME\\](.*?)\\[/NAME\\]");

    // 微信分享缩略图不能超过32K
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 请求校验参数：当天日期(yyyyMMdd)的MD5，32位小写十六进制
     */
    public static String getCertificationParam() {
        // The date comes from the device clock and time zone, so the value changes at local
        // midnight.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest a positive number; toString(16) drops leading zero digits,
            // which the loop below puts back.
            String hex = new BigInteger(1, md5.digest(day.getBytes("UTF-8"))).toString(16);
            // For example, a digest whose first byte is 0x0a prints as 31 digits and gets one
            // leading zero back to make 32.
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            e.printStackTrace();
            // If hashing fails, the plain date string is returned instead of a hash.
            return day;
        }
    }

    /**
     * 整行使用textColor，[NAME]与[/NAME]之间的昵称使用nameColor，标签本身去掉
     */
    public static SpannableString setNameFontColor(String text, int textColor, int nameColor) {
        // Builds the text without the tags while recording where each name lands, so the span
        // offsets refer to the stripped text.
        StringBuilder sb = new StringBuilder();
        List<int[]> names = new ArrayList<int[]>();
        // text must not be null here, because the matcher is built on it before setFontColor's
        // null check runs.
        Matcher matcher = NAME_PATTERN.matcher(text);
        int last = 0;
        // For example, "[NAME]Tom[/NAME] says hi" becomes "Tom says hi" with a name span from 0 to
        // 3; the non-greedy group keeps several names on one line separate.
        while (matcher.find()) {
            sb.append(text, last, matcher.start());
            int start = sb.length();
            sb.append(matcher.group(1));
            names.add(new int[]{start, sb.length()});
            last = matcher.end();
        }
        sb.append(text.substring(last));
        // The whole-line colour span is set first, and the name colour spans are added afterwards
        // over their ranges.
        SpannableString spannableString = setFontColor(sb.toString(), textColor);
        for (int[] name : names) {
            spannableString.setSpan(new ForegroundColorSpan(nameColor), name[0], name[1],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 整行使用同一种颜色，text为null时返回null
     */
    public static SpannableString setFontColor(String text, int color) {
        if (text == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 聊天列表：把{呲牙}这类表情文字换成表情图片
     */
    public static SpannableString getExpressionString(Context context, SpannableString spannableString) {
        return replaceImage(context, spannableString, UILApplication.ZHENGZE,
                UILApplication.imageCache, dip(context, 20));
    }

    /**
     * 弹幕：表情图片与弹幕文字一样高
     */
    public static SpannableString getExpressionStringForDanmu(Context context, SpannableString spannableString) {
        return replaceImage(context, spannableString, UILApplication.ZHENGZE,
                UILApplication.imageCache, danmuSize(context));
    }

    /**
     * 聊天列表：把[LEVEL0]这类等级文字换成等级(头衔)图片
     */
    public static SpannableString getLevelString(Context context, SpannableString spannableString) {
        return replaceImage(context, spannableString, UILApplication.ZHENGZELevel,
                UILApplication.levelCache, dip(context, 16));
    }

    /**
     * 弹幕：等级图片与弹幕文字一样高
     */
    public static SpannableString getLevelStringForDanmu(Context context, SpannableString spannableString) {
        return replaceImage(context, spannableString, UILApplication.ZHENGZELevel,
                UILApplication.levelCache, danmuSize(context));
    }

    /**
     * 图片转为分享用的字节数组：先用PNG，超过32K时改用逐步降低质量的JPEG
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is tried first at any size; the quality value has no effect on PNG, which is
        // lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int quality = 90;
        // Each pass re-encodes as JPEG at 90, then 80, and so on down to 10; if the result at 10
        // is still over 32K, it is returned anyway.
        while (output.size() > THUMB_MAX_BYTES && quality > 0) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }
        // Recycling happens only after the last compress, and when needRecycle is true the caller
        // must not use the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 创建弹出窗口(由调用者显示)：可获得焦点，设置背景后点击窗口外部即可关闭
     */
    public static PopupWindow createPopupWindow(View contentView, View anchor, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A fully transparent background, so only the content view is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00));
        return popupWindow;
    }

    /**
     * 把匹配zhengze且在cache中有图片的文字换成高为height像素的图片，宽按图片比例
     */
    private static SpannableString replaceImage(Context context, SpannableString spannableString,
                                                String zhengze, Map<String, Integer> cache, int height) {
        if (spannableString == null || cache == null) {
            return spannableString;
        }
        // Spans are set on the same object that was passed in, and that object is also what is
        // returned.
        Matcher matcher = Pattern.compile(zhengze).matcher(spannableString);
        while (matcher.find()) {
            // The whole matched text is the lookup key; tokens without a resource stay as text.
            Integer resId = cache.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            int width = height;
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                // Keeps the aspect ratio: a height of 40 and a 60x30 drawable give a width of 80;
                // drawables without an intrinsic size are drawn square.
                width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            }
            drawable.setBounds(0, 0, width, height);
            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private static int dip(Context context, int dp) {
        // Rounds to the nearest pixel: 20 dp at density 3 gives 60.5, which casts to 60.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 与DanmakuHandler中弹幕文字大小的算法相同
    private static int danmuSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, density 3 gives 25 × 2.4 / 1.3 ≈ 46 px and density 2 gives 26 px; densities
        // near or below 0.6 fall back to 1.
        return Math.max(1, (int) (25 * (density - 0.6f) / 1.3f));
    }
}
