package com.privedor.activity;

import com.privedor.event.Game;

class HldConfirmRunnable implements Runnable {
    final HldConfirmClick click;
    HldConfirmRunnable(HldConfirmClick o){
        click=o;
    }
    @Override
    public void run() {
        // getLoginUser is read twice. The login user must stay set, or this worker thread throws.
        Game.confirmBattle(click.runnable.hld.activity, VideoPlayActivity.getLoginUser(click.runnable.hld.activity).getId(), VideoPlayActivity.getLoginUser(click.runnable.hld.activity).getDengluma(),1);
    }
}
