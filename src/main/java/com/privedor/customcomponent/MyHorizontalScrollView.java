/*
 * Fills a horizontal scroll view with one child view per adapter item and reports a tap on any of
 * them together with that item's index. initDatas builds the row, reusing a LinearLayout already
 * placed as the first child or else creating a horizontal one. setOnItemClickListener stores the
 * callback that each item's click handler reads when it is tapped.
 */
package com.privedor.customcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.privedor.adapter.MyHorizontalScrollAdapter;

/**
 * 横向滚动的房间列表：把适配器的每一项依次放进一行，点击某一项回调 OnItemClickListener。
 * 布局里若已有一个 LinearLayout 子视图就用它装各项，否则自己建一个。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    /**
     * Read at click time rather than when the items are built, so it may be set or replaced before
     * or after initDatas; while it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void initDatas(MyHorizontalScrollAdapter adapter) {
        LinearLayout container;
        // Reusing the existing container keeps a row declared in the layout with its own
        // parameters, and a second call empties and refills that same row instead of adding
        // another child.
        if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
            container = (LinearLayout) getChildAt(0);
        } else {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container);
        }
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click handler keeps its own index; for example,
            // the third item reports pos 2.
            final int pos = i;
            // A null convert view is passed, so the adapter builds a fresh view for every item on
            // each rebuild.
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, pos);
                    }
                }
            });
            container.addView(item);
        }
    }
}
