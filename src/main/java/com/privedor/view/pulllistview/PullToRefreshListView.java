/*
 * Provides a ListView as the wrapped view and judges from its laid-out children whether it sits at
 * its top or bottom edge; empty views are placed inside this container.
 */
package com.privedor.view.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.privedor.view.pulllistview.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载更多的 ListView，可直接写在布局里。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements EmptyViewMethodAccessor {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = refreshableView;
        // An empty adapter or a list with no laid-out children counts as being at both edges,
        // which also keeps getChildAt below from returning null.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // At the top only when item 0 is showing and its top has not scrolled above the top
        // padding: with padding 8, a child top of 8 counts but 7 does not.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = refreshableView;
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /** 没有父视图的空视图放进本容器；列表按有无数据显示或隐藏它 */
    @Override
    public void setEmptyView(View emptyView) {
        // A view that already has a parent is only handed to the list, because addView throws for
        // a child that already has a parent.
        if (emptyView.getParent() == null) {
            addView(emptyView);
        }
        setEmptyViewInternal(emptyView);
    }

    @Override
    public void setEmptyViewInternal(View emptyView) {
        refreshableView.setEmptyView(emptyView);
    }
}
