/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: only the callback through which
 * a view reports that it is prepared.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}
}
