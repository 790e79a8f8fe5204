/*
 * Wraps a view made by the subclass in a FrameLayout and watches each touch gesture without
 * consuming it. On ACTION_DOWN it records the start y and asks the subclass whether the view is at
 * its top or bottom. On ACTION_UP it compares the vertical travel with a density-scaled threshold
 * and calls pulled for the matching direction. pulled fires the listener and then blocks further
 * callbacks until onRefreshComplete clears the shared refreshing flag.
 */
package com.privedor.view.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新/上拉加载更多的容器。子类给出被包住的视图，并说明它是否已到顶部或底部。
 * 手指在顶部向下拉、或在底部向上拉超过一段距离后松开，就回调 OnRefreshListener；
 * getRefreshType 说明这次是哪一种。刷新中（setRefreshing 之后、onRefreshComplete 之前）不再回调。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** 下拉刷新 */
    public static final int REFRESH_PULL_DOWN = 1;
    /** 上拉加载更多 */
    public static final int REFRESH_PULL_UP = 2;

    /** 松手前至少要拉动的距离，单位 dp */
    private static final int PULL_DISTANCE_DP = 50;

    public interface OnRefreshListener {
        void onRefresh();
    }

    protected final T refreshableView;

    private OnRefreshListener onRefreshListener;

    private boolean pullToRefreshEnabled = true;

    private boolean refreshing = false;

    private int refreshType = REFRESH_PULL_DOWN;

    private float downY;

    private boolean readyForPullDown;

    private boolean readyForPullUp;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createRefreshableView runs inside this superclass constructor, before any subclass field
        // initializers, so an implementation must not depend on subclass fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 被包住的视图已在顶部 */
    protected abstract boolean isReadyForPullDown();

    /** 被包住的视图已在底部 */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setPullToRefreshEnabled(boolean enable) {
        pullToRefreshEnabled = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * @return 1：下拉刷新 2：上拉加载更多
     */
    public int getRefreshType() {
        return refreshType;
    }

    /** 进入刷新状态（不回调监听器），直到 onRefreshComplete */
    public void setRefreshing() {
        refreshing = true;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * 只观察手势，事件照常交给列表，列表自己的滚动不受影响。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                readyForPullDown = isReadyForPullDown();
                // Sampled on ACTION_DOWN, so the decision uses where the list stood when the
                // gesture began, not where it ended after scrolling with the same events.
                readyForPullUp = isReadyForPullUp();
                break;
            case MotionEvent.ACTION_UP:
                // Threshold in pixels is 50 dp times density: at density 2.0 it is 100 px, so a
                // 101 px drag down from the top fires but a 100 px drag does not.
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                float dy = ev.getY() - downY;
                if (dy > distance && readyForPullDown) {
                    pulled(REFRESH_PULL_DOWN);
                } else if (-dy > distance && readyForPullUp) {
                    pulled(REFRESH_PULL_UP);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pulled(int type) {
        // A pull is dropped while disabled, while refreshing, or with no listener; without a
        // listener refreshing stays false, so one set later is not blocked.
        if (!pullToRefreshEnabled || refreshing || onRefreshListener == null) {
            return;
        }
        refreshType = type;
        // Set before the callback, so a listener that calls onRefreshComplete synchronously leaves
        // the idle state in place.
        refreshing = true;
        onRefreshListener.onRefresh();
    }
}
