/*
 * Plays an animated GIF given as bytes, scaling it from the size in the GIF header to a chosen
 * display size. setGifImage reads the header size and tries to build a Movie, keeping a still
 * first-frame bitmap only when that fails. onDraw scales the canvas and then either draws the
 * Movie frame for the current time and asks for another draw, or draws the bitmap once.
 * setShowDimension changes only the scale.
 */
package com.privedor.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示 GIF 礼物：用 android.graphics.Movie 循环播放各帧，按 setShowDimension 给的大小缩放；
 * 系统解不出 Movie 时只显示第一帧。
 */
public class CustomGifView extends View {

    public enum GifImageType {
        /** 整幅图解码完成后再显示 */
        WAIT_FINISH
    }

    /**
     * GIF 文件头（逻辑屏幕描述符）里的宽和高。
     */
    public static class GifDecoder {
        public final int width;
        public final int height;

        /**
         * The array needs at least ten bytes, or these index reads throw.
         */
        GifDecoder(byte[] gif) {
            // Each value is little-endian, low byte first: for example, bytes 0x2C, 0x01 give 300.
            width = (gif[6] & 0xff) | (gif[7] & 0xff) << 8;
            height = (gif[8] & 0xff) | (gif[9] & 0xff) << 8;
        }
    }

    private GifDecoder gifDecoder;

    private Movie movie;

    private Bitmap firstFrame;

    /**
     * Uptime in ms when playback began; 0 means not started yet, so the next draw takes the
     * current time as the start.
     */
    private long movieStart;

    private int showWidth;

    private int showHeight;

    public CustomGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(byte[] gif) {
        gifDecoder = new GifDecoder(gif);
        // The display size defaults to the image's own size (scale 1), so calling setGifImage
        // after setShowDimension resets any size set earlier.
        showWidth = gifDecoder.width;
        showHeight = gifDecoder.height;
        movie = Movie.decodeByteArray(gif, 0, gif.length);
        firstFrame = movie == null ? BitmapFactory.decodeByteArray(gif, 0, gif.length) : null;
        movieStart = 0;
        invalidate();
    }

    /**
     * Movie 总是一次解码整幅图，所以各种方式都按 WAIT_FINISH 显示。
     */
    public void setGifImageType(GifImageType type) {
    }

    public GifDecoder getGifDecoder() {
        return gifDecoder;
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no image, or a header width or height of 0, nothing is drawn, which also keeps the
        // scale below from dividing by zero.
        if (gifDecoder == null || gifDecoder.width == 0 || gifDecoder.height == 0) {
            return;
        }
        canvas.save();
        // For example, a 100x50 GIF shown at 200x200 gets factors 2 and 4, stretching the frame
        // drawn at 0,0.
        canvas.scale(showWidth / (float) gifDecoder.width, showHeight / (float) gifDecoder.height);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            // With a 1000 ms duration and 2350 ms elapsed, the frame at 350 ms is shown; a zero
            // duration always shows time 0.
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, 0, 0);
            // Asking for the next draw from inside onDraw keeps the animation running, while a
            // zero-duration Movie is drawn only once.
            if (duration > 0) {
                invalidate();
            }
        } else if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, 0, 0, null);
        }
        canvas.restore();
    }
}
