/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: a plain View for layouts that keeps
 * the danmaku it is prepared with and those added to it, runs a clock from start(), and shows
 * and hides by its visibility. The renderer is not rebuilt: it draws nothing.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Danmakus danmakus = new Danmakus();
	private DrawHandler.Callback callback;
	private long startTime = -1;

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void prepare(BaseDanmakuParser parser) {
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return getResources().getDisplayMetrics().density;
			}
		});
		danmakus.addAll(parser.getDanmakus());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.prepared();
				}
			}
		});
	}

	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	@Override
	public void start() {
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public long getCurrentTime() {
		return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		danmakus.addItem(item);
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(INVISIBLE);
	}
}
