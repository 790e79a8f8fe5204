/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: turns a loaded data source into
 * danmaku, once, when a view prepares with it.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	private IDisplayer displayer;
	private Danmakus danmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
		this.displayer = displayer;
		return this;
	}

	/** Null until a view has prepared with this parser. */
	public IDisplayer getDisplayer() {
		return displayer;
	}

	public Danmakus getDanmakus() {
		if (danmakus == null) {
			danmakus = parse();
		}
		return danmakus;
	}

	protected abstract Danmakus parse();
}
