package com.privedor.activity;

import com.privedor.config.Global;

/**
 * 游戏对战界面: the battle page of a matched battle, built from the extras userid, dengluma,
 * battleno and roomid (roomid is missing when the battle is accepted from the dialog).
 */
public class BrowerGameActivity extends BrowerActivity {

    @Override
    protected String getUrl() {
        return Global.HOST + "cards/battle.htm?userid=" + getExtra("userid")
                + "&dengluma=" + getExtra("dengluma")
                + "&battleno=" + getExtra("battleno")
                + "&roomid=" + getExtra("roomid");
    }
}
