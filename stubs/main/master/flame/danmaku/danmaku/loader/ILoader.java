/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: reads a danmaku file into a data
 * source for a parser.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

	void load(InputStream in) throws IllegalDataException;

	/** Null until a load has succeeded. */
	IDataSource<?> getDataSource();
}
