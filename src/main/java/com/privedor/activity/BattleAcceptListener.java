/*
 * Handles the accept button of the match dialog. It opens BrowerGameActivity with the login user's
 * id and dengluma and the current battle number, then interrupts the match task and sets the hld
 * image back to iconfont_mima.
 */
package com.privedor.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.privedor.R;

class BattleAcceptListener implements DialogInterface.OnClickListener{
    final BattleMatchRunnable match;
    BattleAcceptListener(BattleMatchRunnable o){
        match=o;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intentGame=new Intent();
        intentGame.putExtra("userid", VideoPlayActivity.getLoginUser(match.task.activity).getId());
        intentGame.putExtra("dengluma", VideoPlayActivity.getLoginUser(match.task.activity).getDengluma());
        intentGame.putExtra("battleno",VideoPlayActivity.getCurrentBattle(match.task.activity).getBattleNo());
        intentGame.setClass(match.task.activity, BrowerGameActivity.class);
        // The task is interrupted only after the game screen has been started, so an accepted
        // match launches the game first and stops the task second.
        match.task.activity.startActivity(intentGame);
        match.task.interrupt();
        match.task.activity.image_hld.setImageDrawable(match.task.activity.getResources().getDrawable(R.drawable.iconfont_mima));
    }
}
