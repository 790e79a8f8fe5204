/*
 * Sets the liaotian and sliding images back to full alpha 255. The background step does nothing,
 * so the work happens in onPostExecute, which AsyncTask runs on the UI thread.
 */
package com.privedor.activity;

import android.os.AsyncTask;

/*
*  恢复聊天和滑动按钮的透明度
* */
class LoopResetTask extends AsyncTask<Void,Void,Void>{
    final BattleFlagResetThread loop;
    LoopResetTask(BattleFlagResetThread o){
        loop=o;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            loop.activity.liaotian_image.setImageAlpha(255);
            loop.activity.sliding_image.setImageAlpha(255);
        }catch (Exception ee){

        }
    }
}
