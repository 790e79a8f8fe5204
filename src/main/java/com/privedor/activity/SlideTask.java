/*
 * Holds only a final reference to the VideoPlayActivity it receives.
 */
package com.privedor.activity;

/*
* 右侧列表滑入滑出的任务。VideoPlayActivity 现在没有这一功能，不创建它。
* */
class SlideTask {
    final VideoPlayActivity activity;
    SlideTask(VideoPlayActivity o){
        activity=o;
    }
}
