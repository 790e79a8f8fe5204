/*
 * On the confirm button, runs HldConfirmRunnable on a new thread so the Game.confirmBattle call is
 * made away from the UI thread.
 */
package com.privedor.activity;

import android.content.DialogInterface;

//确认pk按钮
class HldConfirmClick implements DialogInterface.OnClickListener{
    final HldImageRunnable runnable;
    HldConfirmClick(HldImageRunnable o){
        runnable=o;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Thread t=new Thread(new HldConfirmRunnable(this));
        t.start();
    }
}
