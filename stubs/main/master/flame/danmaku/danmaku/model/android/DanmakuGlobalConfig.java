/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: the shared drawing settings.
 * Nothing draws here, so each setter accepts its value and only returns the config for chaining.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
		return this;
	}

	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
		return this;
	}

	public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
		return this;
	}

	public DanmakuGlobalConfig setCacheStuffer(SpannedCacheStuffer stuffer) {
		return this;
	}

	public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int max) {
		return this;
	}
}
