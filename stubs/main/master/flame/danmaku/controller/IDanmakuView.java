/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: what the app asks of a danmaku
 * view (ui.widget.DanmakuView implements it).
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

	void setCallback(DrawHandler.Callback callback);

	/** Takes the parser's danmaku and then calls the callback's prepared() on the main looper. */
	void prepare(BaseDanmakuParser parser);

	void enableDanmakuDrawingCache(boolean enable);

	void start();

	/** Milliseconds since start(), 0 before it. */
	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);

	void show();

	void hide();
}
