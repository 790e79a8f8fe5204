/*
 * Sets up a danmaku view with a shared display style and a parser built from an optional stream,
 * then adds right-to-left scrolling items at runtime. initDanmaku must run first, because it
 * stores the parser in mParser and both add methods read it to size text by screen density.
 * Callers share the single instance from getInstance, so they all share that one parser field.
 * Each added item is timed 1200 ms after the view's current time. addDanmaku draws it white, and
 * addDanmaKuShowTextAndImage draws it red with a green underline.
 */
package com.privedor.danmaku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextPaint;

import java.io.InputStream;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

/**
 * 弹幕的处理
 * 
 */
public class DanmakuHandler {

	/**
	 * Only initDanmaku sets this, and only when it is given a view. While it is null, the
	 * text-size line in each add method throws, the exception is caught, and the item keeps the
	 * factory's default size.
	 */
	private BaseDanmakuParser mParser;

	/**
	 * Handed to the global config so that items are drawn with neither a background nor a stroke.
	 * Measuring is left to the superclass.
	 */
	class NoBackgroundCacheStuffer extends SpannedCacheStuffer {
		// 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
		final Paint paint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint) {
			super.measure(danmaku, paint);
		}

		/**
		 * Left empty, so nothing is painted behind the text.
		 */
		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas,
				float left, float top) {
		}

		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText,
				Canvas canvas, float left, float top, Paint paint) {
			// 禁用描边绘制
		}
	}

	// 初始化弹幕
	public void initDanmaku(final IDanmakuView mDanmakuView,
			InputStream inputStream) {
		// Changes the shared DanmakuGlobalConfig.DEFAULT, so the settings apply beyond this one
		// view. This step runs even when the view is null. The speed factor 1.5 and the
		// visible-size value -1 go to the library unchanged.
		DanmakuGlobalConfig.DEFAULT
				.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_DEFAULT, 3)
				.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.5f).setCacheStuffer(
						new NoBackgroundCacheStuffer())
				.setMaximumVisibleSizeInScreen(-1);

		// With a null view nothing more happens here, and mParser keeps whatever value it held
		// before.
		if (mDanmakuView != null) {
			mParser = createParser(inputStream);
			// The callback is registered before prepare(mParser) is called, so that prepared() can
			// start the view once preparation ends.
			mDanmakuView.setCallback(new DrawHandler.Callback() {

				@Override
				public void updateTimer(DanmakuTimer timer) {

				}

				@Override
				public void prepared() {
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	// 添加弹幕
	public void addDanmaku(final IDanmakuView mDanmakuView, boolean islive,
			SpannableString msg) {
		// If the factory returns null or the view is null, nothing is added.
		BaseDanmaku danmaku = DanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);

		if (danmaku != null && mDanmakuView != null) {
			danmaku.text = msg;
			danmaku.padding = 5;
			danmaku.priority = 1;
			danmaku.isLive = islive;
			// Scheduled 1200 ms past the view's current time, so the item enters just ahead of the
			// playback position.
			danmaku.time = mDanmakuView.getCurrentTime() + 1200;
			try {
				// Scales 25 by density. For example, density 2.0 gives 25 * 1.4 / 1.3 ≈ 26.9, and
				// density 3.0 gives 25 * 2.4 / 1.3 ≈ 46.2. Any exception here, such as mParser
				// still being null, leaves the default size.
				danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f)/1.3f;
			} catch (Exception e) {
			}
			danmaku.textColor = Color.WHITE;
			// Colour 0 is fully transparent in ARGB, so no shadow is visible.
			danmaku.textShadowColor = 0;
			mDanmakuView.addDanmaku(danmaku);
		}
	}
	/**
	 * 新增 显示Spannable
	 * @param mDanmakuView mDanmakuView
	 * @param islive isLive
	 * @param msg msg
	 */
	public void addDanmaKuShowTextAndImage(IDanmakuView mDanmakuView,boolean islive,SpannableString msg){
		// Unlike addDanmaku, this method does not check the created item or the view for null, so
		// both must be non-null.
		BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		danmaku.text = msg;
		danmaku.padding = 5;
		danmaku.priority = 1; //可能会被各种过滤器过滤并隐藏显示,最高优先级
		danmaku.isLive = islive;
		danmaku.time = mDanmakuView.getCurrentTime() + 1200;
		try {
			danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f)/1.3f;
			
		} catch (Exception e) {
		}
		danmaku.textColor = Color.RED;
		danmaku.textShadowColor = 0;
		danmaku.underlineColor = Color.GREEN;
		mDanmakuView.addDanmaku(danmaku);
	}

	/**
	 * A null stream gives a parser whose parse returns an empty Danmakus, so the view still
	 * prepares but has nothing preloaded. Otherwise the stream goes through the Bili loader into a
	 * BiliDanmukuParser.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {

		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			// A load failure is only printed. The parser is still built from whatever data source
			// the loader returns afterwards.
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}

	/**
	 * 单例模式
	 */

	private DanmakuHandler() {
	}

	/**
	 * The holder class creates the instance the first time getInstance touches it, and class
	 * initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static DanmakuHandler INSTANCE = new DanmakuHandler();
	}

	public static DanmakuHandler getInstance() {
		return SingletonHolder.INSTANCE;
	}

}
