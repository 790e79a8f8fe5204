/*
 * Moves liner_liebiao as described by bean over 500 ms with animateUtils.moveThread on this worker
 * thread, then clears the slide-busy flag that ToggleAlphaTask reads.
 */
package com.privedor.activity;

import com.privedor.bean.AnimateBean;

class SlideInThread extends Thread{
    final SlideTask slideTask;
    final AnimateBean bean;
    SlideInThread(SlideTask o,AnimateBean bean){
        slideTask=o;
        this.bean=bean;
    }
    @Override
    public void run(){
        slideTask.activity.animateUtils.moveThread(slideTask.activity.liner_liebiao, bean,500);
        VideoPlayActivity.setSlideBusy(slideTask.activity,false);
    }
}
