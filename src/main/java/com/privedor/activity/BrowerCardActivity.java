package com.privedor.activity;

import com.privedor.config.Global;

/**
 * 图鉴界面: the card collection page of the user in the extras userid and dengluma.
 */
public class BrowerCardActivity extends BrowerActivity {

    @Override
    protected String getUrl() {
        return Global.HOST + "cards/cardIndex.htm?userid=" + getExtra("userid")
                + "&dengluma=" + getExtra("dengluma");
    }
}
