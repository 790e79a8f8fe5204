/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: the drawing steps an app may
 * override. Nothing draws here, so they do nothing.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer {

	public void measure(BaseDanmaku danmaku, TextPaint paint) {
	}

	public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
	}

	public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left,
			float top, Paint paint) {
	}
}
