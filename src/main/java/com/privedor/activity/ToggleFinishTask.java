/*
 * Puts the liaotian and sliding images back to full alpha 255 from onPostExecute on the UI thread,
 * ending any blink that ToggleAlphaTask left at 100.
 */
package com.privedor.activity;

import android.os.AsyncTask;

class ToggleFinishTask extends AsyncTask<Void,Void,Void>{
    final AlphaToggleThread toggle;
    ToggleFinishTask(AlphaToggleThread o){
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
        }catch (Exception ee){
        }
    }
}
