/*
 * Clears the activity's battle flag every 5 seconds until the activity's destroy field turns true.
 * The field is only read between sleeps, so the flag can still be cleared once more after destroy
 * is set.
 */
package com.privedor.activity;

/*
* 每5秒重置一次对战标志的循环线程
* */
class BattleFlagResetThread extends Thread {
    final VideoPlayActivity activity;
    BattleFlagResetThread(VideoPlayActivity o){
        activity=o;
    }
    public void run(){
        while (!activity.destroy){
            if(activity.destroy){
                return;
            }
            try {
                sleep(5000);
                VideoPlayActivity.setBattleFlag(activity,false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
