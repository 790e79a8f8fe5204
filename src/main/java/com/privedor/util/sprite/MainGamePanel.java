/*
 * Animates a sprite sheet whose equal-sized frames run left to right, then top to bottom. The
 * constructor posts nextFrame, which advances the frame index, asks for a redraw, and posts itself
 * again every frameTime ms. onDraw cuts the current frame out of the sheet and stretches it to
 * viewWidth by viewHeight, and stop cancels the repost and blanks the view.
 */
package com.privedor.util.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 播放精灵图（sprite sheet）的视图：图上各帧大小相同，从左到右、从上到下排列；
 * 按 fps 依次把每一帧缩放到 viewWidth x viewHeight 显示，播完一轮从头循环，直到 stop()。
 */
public class MainGamePanel extends View {

    private final Bitmap sheet;

    private final int frameWidth;

    private final int frameHeight;

    private final int viewWidth;

    private final int viewHeight;

    private final int frameCount;

    /**
     * Whole milliseconds per frame: 24 fps gives 41 ms, and an fps of 0 or less is treated as 1.
     */
    private final long frameTime;

    private int frame = 0;

    private boolean stopped = false;

    private final Rect src = new Rect();

    private final Rect dst = new Rect();

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // frameCount is at least 1, so this modulo never divides by zero.
            frame = (frame + 1) % frameCount;
            invalidate();
            // Posting itself again from inside run keeps the loop going until stop removes it.
            postDelayed(this, frameTime);
        }
    };

    public MainGamePanel(Context context, Bitmap sheet, int frameWidth, int frameHeight,
                         int viewWidth, int viewHeight, int fps, int frameCount) {
        super(context);
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.frameCount = Math.max(frameCount, 1);
        this.frameTime = 1000 / Math.max(fps, 1);
        postDelayed(nextFrame, frameTime);
    }

    public void stop() {
        stopped = true;
        removeCallbacks(nextFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stopped panel, a recycled sheet or a frame size that is not positive draws nothing.
        if (stopped || sheet.isRecycled() || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        // The number of columns comes from the sheet width and is at least 1, so a frame wider
        // than the sheet still uses column 0.
        int columns = Math.max(sheet.getWidth() / frameWidth, 1);
        // For example, with 4 columns frame 5 sits at column 1, row 1, so its left edge is
        // frameWidth and its top is frameHeight.
        int left = frame % columns * frameWidth;
        int top = frame / columns * frameHeight;
        src.set(left, top, left + frameWidth, top + frameHeight);
        dst.set(0, 0, viewWidth, viewHeight);
        canvas.drawBitmap(sheet, src, dst, null);
    }
}
