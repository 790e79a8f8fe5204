/*
 * Handles the decline button of the match dialog: it closes the dialog, interrupts the match task
 * and puts the iconfont_mima drawable back on the hld image.
 */
package com.privedor.activity;

import android.content.DialogInterface;

import com.privedor.R;

class BattleDeclineListener implements DialogInterface.OnClickListener{
    final BattleMatchRunnable match;
    BattleDeclineListener(BattleMatchRunnable o){
        match=o;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        match.task.interrupt();
        match.task.activity.image_hld.setImageDrawable(match.task.activity.getResources().getDrawable(R.drawable.iconfont_mima));
    }
}
