/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: one danmaku, with its type (as in
 * the Bilibili form: 1 scrolls right to left), time in ms and look.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	public static final int TYPE_SCROLL_RL = 1;

	public final int type;
	public CharSequence text;
	public int padding;
	public byte priority;
	public boolean isLive;
	public long time;
	public float textSize;
	public int textColor;
	public int textShadowColor;
	public int underlineColor;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
