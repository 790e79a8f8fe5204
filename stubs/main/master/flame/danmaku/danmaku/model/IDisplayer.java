/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: the screen a parser's danmaku are
 * sized for.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	int DANMAKU_STYLE_DEFAULT = -1;

	float getDensity();
}
