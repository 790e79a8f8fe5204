/*
 * Shows a list of lines one at a time and, when there is more than one, advances every 3 seconds
 * with a half-second slide up. setText stores the lines and shows the first one. showLine sets the
 * text and schedules nextLine, which shows the following line, starts the slide and, through
 * showLine, schedules itself again.
 */
package com.privedor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 公告栏：一次显示一行，多于一行时每隔几秒换下一行，新的一行从下往上滚入，循环显示。
 */
public class ScrollUpTextView extends TextView {

    private static final long INTERVAL = 3000;

    private static final long SCROLL_TIME = 500;

    private final ArrayList<String> lines = new ArrayList<String>();

    private int index = 0;

    private final Runnable nextLine = new Runnable() {
        @Override
        public void run() {
            showLine(index + 1);
            // Translating from the view's height to 0 moves the new text up from just below into
            // place.
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(SCROLL_TIME);
            startAnimation(animation);
        }
    };

    public ScrollUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(ArrayList<String> list) {
        lines.clear();
        lines.addAll(list);
        // 没有内容时隐藏(首页在公告到达前隐藏它)
        setVisibility(lines.isEmpty() ? GONE : VISIBLE);
        showLine(0);
    }

    private void showLine(int i) {
        // Any pending advance is cancelled first, so repeated setText calls never leave two timers
        // cycling.
        removeCallbacks(nextLine);
        if (lines.isEmpty()) {
            setText("");
            return;
        }
        // Wraps around: with 3 lines, index 2 + 1 gives 3 % 3 = 0, back to the first line.
        index = i % lines.size();
        // A String argument resolves to TextView's own setText, not the list overload above.
        setText(lines.get(index));
        if (lines.size() > 1) {
            postDelayed(nextLine, INTERVAL);
        }
    }
}
