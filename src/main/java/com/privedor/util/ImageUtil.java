/*
 * Static helpers that decode bitmaps from files or resources, write bytes to a stream, and round a
 * bitmap's corners.
 */
package com.privedor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 读取图片文件，文件不存在或不是图片时返回null
     */
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 读取图片资源
     */
    public static Bitmap decodeResources(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 把字节写入输出流，写完后关闭输出流
     */
    public static void copyStream(byte[] bytes, OutputStream os) throws IOException {
        // The finally block closes the stream even when write or flush throws, so the caller hands
        // over ownership of the stream.
        try {
            os.write(bytes);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * 圆角图片，pixels为圆角半径；bitmap为null时返回null
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // A new ARGB_8888 bitmap of the same size is returned, and the input bitmap is only read.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask, with its corners left transparent.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask is opaque, so the image takes on
        // the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
