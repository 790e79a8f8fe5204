/*
 * On the hld dialog's cancel button, starts HldCancelRunnable on a new thread for the cancel
 * request and, without waiting for it, sets the hld image back to iconfont_mima.
 */
package com.privedor.activity;

import android.content.DialogInterface;

import com.privedor.R;

class HldCancelClick implements DialogInterface.OnClickListener {
    final HldImageRunnable runnable;
    HldCancelClick(HldImageRunnable o){
        runnable=o;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Thread t=new Thread(new HldCancelRunnable(this));
        t.start();
        runnable.hld.activity.image_hld.setImageDrawable(runnable.hld.activity.getResources().getDrawable(R.drawable.iconfont_mima));
    }
}
