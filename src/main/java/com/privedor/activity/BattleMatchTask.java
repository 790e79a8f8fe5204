/*
 * Abstract thread base that holds the VideoPlayActivity each subclass works on.
 */
package com.privedor.activity;

/*
* 对战匹配线程：VideoPlayActivity.HldThread
* */
abstract class BattleMatchTask extends Thread {
    final VideoPlayActivity activity;
    BattleMatchTask(VideoPlayActivity o){
        activity=o;
    }
}
