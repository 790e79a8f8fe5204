/*
 * Builds a match-found dialog that cannot be cancelled and shows it through Comm.dialogShow. Its
 * yes button goes to BattleAcceptListener and its no button to BattleDeclineListener, and both
 * reach the activity through this runnable's task.
 */
package com.privedor.activity;

import android.app.AlertDialog;

import com.privedor.event.Comm;

class BattleMatchRunnable implements Runnable {
    final BattleMatchTask task;
    BattleMatchRunnable(BattleMatchTask o){
        task=o;
    }
    @Override
    public void run() {

        AlertDialog.Builder builder=new AlertDialog.Builder(task.activity);
        builder.setMessage("成功匹配到对手,是否立即进入?");
        builder.setCancelable(false);
        builder.setNeutralButton("是",new BattleAcceptListener(this));
        builder.setNegativeButton("否",new BattleDeclineListener(this));
        Comm.dialogShow(task.activity,builder);
    }
}
