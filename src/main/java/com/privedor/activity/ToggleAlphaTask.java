/*
 * Makes one of two buttons blink on each run. The background step is empty, so onPostExecute does
 * the work on the UI thread.
 */
package com.privedor.activity;

import android.os.AsyncTask;

class ToggleAlphaTask extends AsyncTask<Void,Void,Void>{
    final AlphaToggleThread toggle;
    ToggleAlphaTask(AlphaToggleThread o){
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
            // With no slide busy, liaotian is held at 255 and sliding flips between 255 and 100,
            // so repeated runs give 255, 100, 255 and so on.
            if (!VideoPlayActivity.isSlideBusy(toggle.activity)) {
                toggle.activity.liaotian_image.setImageAlpha(255);
                if (toggle.activity.sliding_image.getImageAlpha() == 255) {
                    toggle.activity.sliding_image.setImageAlpha(100);
                } else {
                    toggle.activity.sliding_image.setImageAlpha(255);
                }
            } else if (VideoPlayActivity.isSlideBusy(toggle.activity) && toggle.activity.mPager.getCurrentItem() != 0) {
                toggle.activity.sliding_image.setImageAlpha(255);
                if (toggle.activity.liaotian_image.getImageAlpha() == 255) {
                    toggle.activity.liaotian_image.setImageAlpha(100);
                } else {
                    toggle.activity.liaotian_image.setImageAlpha(255);
                }
            }
        }catch (Exception ee){

        }
    }
}
