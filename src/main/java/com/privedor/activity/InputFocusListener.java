/*
 * Rearranges the chat screen when the chat input gains or loses focus, and records the new focus
 * state through VideoPlayActivity.setInputFocus.
 */
package com.privedor.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/*
* 输入框焦点监听
* */
class InputFocusListener implements View.OnFocusChangeListener{
    final InputFocusHolder holder;
    InputFocusListener(InputFocusHolder o){
        holder=o;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        VideoPlayActivity.setInputFocus(holder.box.activity,hasFocus);
        InputMethodManager imm = (InputMethodManager) holder.box.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Losing focus hides the keyboard, shows top again and sets bottom's top margin to the
        // content height minus the bottom bar height, e.g. 1000 - 120 = 880, which rests the bar
        // at the bottom.
        if (!hasFocus) {
            imm.hideSoftInputFromWindow(holder.box.activity.liaotian_msg.getWindowToken(),0);
            holder.box.activity.top.setVisibility(View.VISIBLE);
            ((FrameLayout.LayoutParams)holder.box.activity.bottom.getLayoutParams()).topMargin=holder.box.activity.content.getHeight()-VideoPlayActivity.getBottomBarHeight(holder.box.activity);
        }else {
            // With focus, top is hidden and a top margin of 0 lifts bottom to the top of the
            // frame.
            holder.box.activity.top.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams)holder.box.activity.bottom.getLayoutParams()).topMargin=0;
        }
    }
}
