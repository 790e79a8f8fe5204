/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: makes a danmaku of a type.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	public static BaseDanmaku createDanmaku(int type) {
		return new BaseDanmaku(type);
	}
}
