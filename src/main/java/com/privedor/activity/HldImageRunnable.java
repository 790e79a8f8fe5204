/*
 * Swaps the hld image to image_dou; it sets a view directly, so it has to be run on the UI thread.
 */
package com.privedor.activity;

import com.privedor.R;

/*
* 更换hld图标
* */
class HldImageRunnable implements Runnable{
    final VideoPlayActivity.HldThread hld;
    HldImageRunnable(VideoPlayActivity.HldThread o){
        hld=o;
    }
    @Override
    public void run() {
        hld.activity.image_hld.setImageResource(R.drawable.image_dou);
    }
}
