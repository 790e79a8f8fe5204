package com.privedor.activity;

import com.privedor.event.Game;

class HldConfirmRunnable implements Runnable {
    final HldConfirmClick click;
    HldConfirmRunnable(HldConfirmClick o){
        click=o;
    }
    @Override
    public void run() {
        // getOpponent is read twice. The opponent must stay set, or this worker thread throws.
        Game.confirmBattle(click.runnable.hld.activity, VideoPlayActivity.getOpponent(click.runnable.hld.activity).getId(), VideoPlayActivity.getOpponent(click.runnable.hld.activity).getDengluma(),1);
    }
}
