/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: a danmaku file that can't be read.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	public IllegalDataException(Throwable cause) {
		super(cause);
	}
}
