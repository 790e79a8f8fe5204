/*
 * Keeps only a final reference to the VideoPlayActivity it is built with.
 */
package com.privedor.activity;

/*
* 让聊天和滑动按钮闪烁的线程。VideoPlayActivity 现在没有这一功能，不创建它。
* */
class AlphaToggleThread {
    final VideoPlayActivity activity;
    AlphaToggleThread(VideoPlayActivity o){
        activity=o;
    }
}
