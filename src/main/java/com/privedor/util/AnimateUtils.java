/*
 * Animates views held in a FrameLayout frame by frame and posts visibility changes to them.
 * moveThread runs on a worker thread: for each frame, move interpolates width, height, left, top,
 * alpha and rotation between the AnimateBean's start and end values into a PositionPotting, and
 * sends it as a Message to MyMainHandler. The handler applies those values on its own thread as
 * layout-param margins and size, image or background alpha, and rotation. frameNumber is shared
 * state: after each frame it is recomputed from how long that frame took, so it sets the frame
 * count of the next moveThread call. show, hide and hideGone post visibility changes through the
 * same handler.
 */
package com.privedor.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privedor.bean.AnimateBean;
import com.privedor.bean.PositionPotting;

/** * 动画工具 */
public class AnimateUtils {
    /** * 帧数 */
    private int frameNumber = 60;
    /** * 为了防止并发冲突而加的锁 */
    private byte[] animateLock = new byte[1024];
    /**
     * Every frame and visibility change goes through this handler, so the view is only touched on
     * the handler's thread.
     */
    private Handler mHandler;
    /** * 当前的最顶层的 */
    public View currentTop;

    public AnimateUtils() {
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // create this object on the UI thread.
        mHandler = new MyMainHandler();
    }

    /** * 移动动画，在调用线程中逐帧发送刷新消息并休眠，应在子线程中调用 * @param v * 目标view * @param animate * 动画参数实例 * @param millisecond * 持续的毫秒数 */
    public void moveThread(final View v, AnimateBean animate, long millisecond) {
        // The frame count is fixed at the call from the current frameNumber, e.g. 500 ms at 60 fps
        // gives 30 frames.
        int cnt = getFrameNumber(millisecond);
        for (int i = 1; i <= cnt; i++) {
            long startTime = System.currentTimeMillis();
            // The frame's values are computed here on the calling thread, and only the resulting
            // message is applied on the handler's thread.
            mHandler.sendMessage(move(animate, cnt, i, v));
            // While the view is still invisible or gone, each frame starts a thread that posts
            // show after 50 ms, so a hidden view becomes visible once the animation starts.
            if (v.getVisibility() == View.INVISIBLE || v.getVisibility() == View.GONE) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(50);
                        } catch (InterruptedException e) {
                        }
                        show(v);
                    }
                }.start();
            }
            long removeTime = System.currentTimeMillis() - startTime;
            // The time spent on this frame sets the rate for later calls, e.g. 4 ms gives 250,
            // which is capped at 60, and 25 ms gives 40.
            handleFrameNumber(removeTime);
            try {
                // Sleeps for what is left of the frame's share of the duration, e.g. 500 / 30 = 16
                // ms minus 4 ms of work leaves 12 ms. An overrun is clamped to 1 ms.
                Thread.sleep(handleSleepTime(millisecond / cnt - removeTime));
            } catch (InterruptedException e) {
                // Cancelled: the remaining frames are dropped and the interrupt is kept.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** * 移动动画 * @param animate * 动画实例 * @param cnt * 帧数 * @param i * 当前帧 * @param v * 操作的view */
    private Message move(AnimateBean animate, int cnt, int i, View v) {
        // The lock is needed because this writes start values back into the shared AnimateBean.
        synchronized (animateLock) {
            // Clamps the frame index into 0..cnt, so the ratio bili stays within 0..1.
            if (i > cnt) {
                i = cnt;
            } else if (i < 0) {
                i = 0;
            }
            PositionPotting pp = new PositionPotting();
            double bili = ((double) i) / ((double) cnt);

            // A property is animated only when its end value is set. A missing start is read from
            // the view on the first frame and stored in the bean, so later frames keep that start.
            // E.g. width 100 to 300: the gap is -200, and at bili 0.5 the width is 100 + 100 =
            // 200.
            if (animate.getEndWidth() != null) {
                if (animate.getStartWidth() == null) {
                    animate.setStartWidth(v.getWidth());
                }
                int widthGap = animate.getStartWidth() - animate.getEndWidth();
                pp.setWidth((int) ((float) animate.getStartWidth() - widthGap * bili));
            }
            if (animate.getEndHeight() != null) {
                if (animate.getStartHeight() == null) {
                    animate.setStartHeight(v.getHeight());
                }
                int heightGap = animate.getStartHeight() - animate.getEndHeight();
                pp.setHeight((int) ((float) animate.getStartHeight() - heightGap * bili));
            }
            if (animate.getEndLeft() != null) {
                if (animate.getStartLeft() == null) {
                    animate.setStartLeft(v.getLeft());
                }
                int leftGap = animate.getStartLeft() - animate.getEndLeft();
                pp.setLeft((int) ((float) animate.getStartLeft() - leftGap * bili));
            }
            if (animate.getEndTop() != null) {
                if (animate.getStartTop() == null) {
                    animate.setStartTop(v.getTop());
                }
                int topGap = animate.getStartTop() - animate.getEndTop();
                pp.setTop((int) ((float) animate.getStartTop() - topGap * bili));
            }
            if (animate.getEndAlpha() != null) {
                if (animate.getStartAlpha() == null) {
                    // Start alpha is 0 for a hidden view. Otherwise it is the ImageView's image
                    // alpha, or else the background's alpha, and if both fail it stays 255.
                    int currentAlpha = 255;
                    if (v.getVisibility() == View.INVISIBLE || v.getVisibility() == View.GONE) {
                        currentAlpha = 0;
                    } else {
                        try {
                            currentAlpha = ((ImageView) v).getImageAlpha();
                        } catch (Exception e) {
                            try {
                                currentAlpha = v.getBackground().getAlpha();
                            } catch (Exception e1) {
                            }
                        }
                    }
                    animate.setStartAlpha(currentAlpha);
                }
                int alphaGap = animate.getStartAlpha() - animate.getEndAlpha();
                pp.setAlpha((int) ((float) animate.getStartAlpha() - alphaGap * bili));
            }
            if (animate.getEndRotation() != null) {
                if (animate.getStartRotation() == null) {
                    animate.setStartRotation(v.getRotation());
                }
                float rotationGap;
                // Clockwise means the angle grows, and the gap is the upward distance from start
                // to end. E.g. 350 to 10 gives a gap of 20, so halfway is 360, which wraps to 0.
                // Counter-clockwise 10 to 350 also gives 20 and subtracts it, ending at -10, which
                // wraps to 350.
                if (animate.isClockwise()) {
                    if (animate.getStartRotation() <= animate.getEndRotation()) {
                        rotationGap = Math.abs(animate.getStartRotation() - animate.getEndRotation());
                    } else {
                        rotationGap = 360 - Math.abs(animate.getStartRotation() - animate.getEndRotation());
                    }
                    pp.setRotation(handleRoation((float) (animate.getStartRotation() + rotationGap * bili)));
                } else {
                    if (animate.getStartRotation() >= animate.getEndRotation()) {
                        rotationGap = Math.abs(animate.getStartRotation() - animate.getEndRotation());
                    } else {
                        rotationGap = 360 - Math.abs(animate.getStartRotation() - animate.getEndRotation());
                    }
                    pp.setRotation(handleRoation((float) (animate.getStartRotation() - rotationGap * bili)));
                }
            }
            pp.setView(v);
            Message msg = new Message();
            msg.what = MyMainHandler.MOVE;
            msg.obj = pp;
            return msg;
        }
    }

    /** * 处理旋转弧度 * @param rotation * @return */
    private float handleRoation(float rotation) {
        // Wraps into 0..360, e.g. -10 becomes 350 and 370 becomes 10.
        if (rotation < 0) {
            return (360 - Math.abs(rotation) % 360);
        }
        return rotation % 360;
    }

    /** * 动态改变每秒需要的帧数 * @param delayTime */
    private void handleFrameNumber(long delayTime) {
        // A zero or negative elapsed time counts as 1 ms, which avoids division by zero, and the
        // resulting 1000 is capped at 60.
        if (delayTime <= 0) {
            delayTime = 1;
        }
        frameNumber = (int) (1000f / delayTime);
        if (frameNumber > 60) {
            frameNumber = 60;
        } else if (frameNumber <= 0) {
            frameNumber = 1;
        }
    }

    /** * 获取精确的帧数 * @param millisecond * @return */
    private int getFrameNumber(long millisecond) {
        // E.g. 10 ms at 60 fps truncates to 0, so at least one frame is always returned.
        int cnt = (int) (millisecond / 1000f * frameNumber);
        if (cnt <= 0) {
            cnt = 1;
        }
        return cnt;
    }

    /** * 校验sleepTime保证其不能小于1，因为小于等于0后不会停顿 * @param sleepTime * @return */
    protected long handleSleepTime(long sleepTime) {
        // A value of 1 keeps every frame sleeping at least a little, even when its work overran
        // the frame budget.
        if (sleepTime <= 0) {
            sleepTime = 1;
        }
        return sleepTime;
    }

    /** * 发送消息 * @param what * @param obj */
    public void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    public void show(View v) {
        sendMessage(MyMainHandler.SHOW_VIEW, v);
    }

    public void hide(View v) {
        sendMessage(MyMainHandler.HIDE_VIEW, v);
    }

    public void hideGone(View v) {
        sendMessage(MyMainHandler.HIDE_VIEW_GONE, v);
    }

    /**
     * This runs on the looper thread, so a caller on any thread can post visibility changes
     * through sendMessage.
     */
    private class MyMainHandler extends Handler {
        /** * 动画刷新的消息 */
        public final static int MOVE = 0x0100;
        /** * 显示View */
        public final static int SHOW_VIEW = 0x0101;
        /** * 隐藏View */
        public final static int HIDE_VIEW = 0x0102;
        /** * 隐藏View并且设置成GONE */
        public final static int HIDE_VIEW_GONE = 0x1001;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MOVE:
                    PositionPotting pp = (PositionPotting) msg.obj;
                    // This cast requires the view's parent to use FrameLayout.LayoutParams, since
                    // position is applied as margins.
                    FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) pp.getView()
                            .getLayoutParams();
                    if (pp.getWidth() != null) {
                        lp.width = pp.getWidth();
                    }
                    if (pp.getHeight() != null) {
                        lp.height = pp.getHeight();
                    }
                    if (pp.getTop() != null) {
                        lp.topMargin = pp.getTop();
                    }
                    if (pp.getLeft() != null) {
                        lp.leftMargin = pp.getLeft();
                    }
                    // move never fills right and bottom, so only a PositionPotting built elsewhere
                    // and sent through sendMessage sets them.
                    if (pp.getRight() != null) {
                        lp.rightMargin = pp.getRight();
                    }
                    if (pp.getBottom() != null) {
                        lp.bottomMargin = pp.getBottom();
                    }
                    if (pp.getAlpha() != null) {
                        // Image alpha is used for an ImageView. Any other view falls back to its
                        // background drawable's alpha, and a view without a background is left
                        // unchanged.
                        try {
                            ((ImageView) pp.getView()).setImageAlpha(pp.getAlpha());
                        } catch (Exception e) {
                            try {
                                pp.getView().getBackground().setAlpha(pp.getAlpha());
                            } catch (Exception e1) {
                            }
                        }
                    }
                    if (pp.getRotation() != null) {
                        pp.getView().setRotation(pp.getRotation());
                    }
                    // currentTop records the last view brought to the front, so repeated frames
                    // for the same view do not reorder children again.
                    if (pp.getShowTop() && currentTop != pp.getView()) {
                        pp.getView().bringToFront();
                        currentTop = pp.getView();
                    }
                    // Reassigning the modified params makes the view lay out again with the new
                    // size and margins.
                    pp.getView().setLayoutParams(lp);
                    break;
                case SHOW_VIEW:
                    View view = (View) msg.obj;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_VIEW:
                    view = (View) msg.obj;
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case HIDE_VIEW_GONE:
                    view = (View) msg.obj;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
