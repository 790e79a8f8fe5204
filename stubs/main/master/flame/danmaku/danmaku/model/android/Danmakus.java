/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: a list of danmaku, safe to add to
 * from any thread.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public synchronized void addItem(BaseDanmaku item) {
		items.add(item);
	}

	public synchronized void addAll(Danmakus other) {
		synchronized (other) {
			items.addAll(other.items);
		}
	}
}
