/*
 * Runs on a worker thread: it sends Game.canleBattle with the login user's id and dengluma and the
 * value 1, then clears the battle flag and the stored battle request.
 */
package com.privedor.activity;

import com.privedor.event.Game;

class HldCancelRunnable implements Runnable{
    final HldCancelClick click;
    HldCancelRunnable(HldCancelClick o){
        click=o;
    }
    @Override
    public void run() {
        // The login user is read before the battle state below is cleared.
        Game.canleBattle(click.runnable.hld.activity, VideoPlayActivity.getLoginUser(click.runnable.hld.activity).getId(), VideoPlayActivity.getLoginUser(click.runnable.hld.activity).getDengluma(),1);
        VideoPlayActivity.setBattleFlag(click.runnable.hld.activity,false);
        VideoPlayActivity.setBattleRequest(click.runnable.hld.activity,null);
    }
}
