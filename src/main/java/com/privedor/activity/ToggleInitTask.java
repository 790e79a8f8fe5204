/*
 * Sets both the liaotian and sliding images to alpha 255 in onPostExecute, which runs on the UI
 * thread after the empty background step; any exception thrown there is caught and dropped.
 */
package com.privedor.activity;

import android.os.AsyncTask;

/*
* 恢复聊天和滑动按钮的透明度
* */
class ToggleInitTask extends AsyncTask<Void,Void,Void> {
    final AlphaToggleThread toggle;
    ToggleInitTask(AlphaToggleThread o){
        toggle=o;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            toggle.activity.liaotian_image.setImageAlpha(255);
            toggle.activity.sliding_image.setImageAlpha(255);
        } catch (Exception e) {
        }
    }
}
