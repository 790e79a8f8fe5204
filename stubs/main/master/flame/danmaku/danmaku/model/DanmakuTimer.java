/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: the timer type that
 * DrawHandler.Callback.updateTimer names. Nothing draws here, so no timer is ever passed.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
