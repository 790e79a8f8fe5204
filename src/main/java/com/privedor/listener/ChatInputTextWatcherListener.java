/*
 * Watches the chat input box in VideoPlayActivity and removes a lone square bracket typed into it.
 */
package com.privedor.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.privedor.activity.VideoPlayActivity;

/**
 * 聊天输入文字view改变事件
 */
public class ChatInputTextWatcherListener implements TextWatcher {
    private VideoPlayActivity activity;

    public ChatInputTextWatcherListener(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence inputStr, int start, int before, int count) {
        String chatdata = String.valueOf(inputStr);
        // inputStr is the whole field, not just the new characters, so this matches only when the
        // entire text is "[" or "]". Dropping the last character then leaves it empty. A text like
        // "a[" is left as it is. The setText call fires this listener again with "", which does
        // not match, so it does not loop.
        if (chatdata.equals("[") || chatdata.equals("]")) {
            String text = activity.liaotian_msg.getText().toString();
            activity.liaotian_msg.setText(text.substring(0, text.length() - 1));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
