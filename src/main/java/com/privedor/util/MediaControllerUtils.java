/*
 * Shows popup windows anchored under a view taken from a ComponetDefine, and fills them with an
 * expression page or a chat-language page chosen by windowName. It also dismisses popups and reads
 * image dimensions from resources. A single shared instance is reached through a lazy holder
 * class.
 */
package com.privedor.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.privedor.R;
import com.privedor.bean.ComponetDefine;
import com.privedor.ui.popupwindow.ChatLanguagePopupWindowHandle;
import com.privedor.ui.popupwindow.ExpressionPopupWindowHandle;

import java.math.BigDecimal;

public class MediaControllerUtils {

	private MediaControllerUtils(){

	}

	/**
	 * The holder class is initialized on the first call, so the instance is created lazily and
	 * without explicit locking.
	 */
	public static MediaControllerUtils getInstance(){
		return MediaControllerUtils.SingletonHolder.INSTANCE;
	}

	public PopupWindow showGifPopwindow(LayoutInflater inflater,View v,int layout,Resources resources){
		inflater.inflate(layout, null);
		return null;

	}

	/**
	 * Always inflates the layout, but only "expression" and "chatlanguage" produce a shown popup;
	 * any other windowName returns null.
	 */
	public PopupWindow showExpressionPopwindow(ComponetDefine componetDefine){
		View popupwindow_show = componetDefine.inflater.inflate(componetDefine.layout.intValue(), null);
		PopupWindow popupwindow=null;
		//窗口配置放在工具类
		if(componetDefine.windowName.equals("expression")) {
			BigDecimal expression = new BigDecimal(componetDefine.view.getWidth());
			BigDecimal rate = new BigDecimal(componetDefine.view_1.getWidth());
			BigDecimal line = expression.add(rate);
			int expressionline = componetDefine.context.getResources().getDimensionPixelSize(R.dimen.expression_line);
			// Popup width is the anchor's width plus view_1's width plus the expression_line
			// dimension, e.g. 200 + 40 + 2 = 242 px.
			int width = line.add(new BigDecimal(expressionline)).intValue();

			// The popup is created before the page is loaded into it, because the loader is handed
			// both the content view and the popup; it is shown afterwards.
			popupwindow = Utils.createPopupWindow(popupwindow_show, componetDefine.view, width, WindowManager.LayoutParams.WRAP_CONTENT);
			ExpressionPopupWindowHandle.getInstance().loadFacePage(componetDefine, popupwindow_show, popupwindow);
			int height = componetDefine.context.getResources().getDimensionPixelSize(R.dimen.expression);
			// Drops below the anchor by the expression dimension, with no horizontal shift.
			popupwindow.showAsDropDown(componetDefine.view, 0, height);
		}
		if(componetDefine.windowName.equals("chatlanguage")) {
			// The chat-language popup is exactly as wide as its anchor.
			popupwindow = Utils.createPopupWindow(popupwindow_show, componetDefine.view, componetDefine.view.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
			ChatLanguagePopupWindowHandle.getInstance().loadChatLanguagePage(componetDefine, popupwindow_show, popupwindow);
			int height = componetDefine.context.getResources().getDimensionPixelSize(R.dimen.chatlanguage);
			popupwindow.showAsDropDown(componetDefine.view, 0, height);
		}
		return popupwindow;

	}


	public void dismissPopwindow(PopupWindow popupwindow){
		// Accepts null or already hidden popups without doing anything.
		if(popupwindow!=null&&popupwindow.isShowing())
			popupwindow.dismiss();
	}







	public BitmapFactory.Options getImageWidthAndHeight(Resources resources, int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 设置这个值可以使图片不被真正加载到内存中(用于确定图片大小)
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeResource(resources, resId, options);

		// 设置它(inJustDecodeBounds = false)才会被加载到内存中
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		// The second pass decodes the full image at scale 1; the bitmap itself is not kept, and
		// only the options carrying the dimensions are returned.
		BitmapFactory.decodeResource(resources, resId, options);

		return options;

	}

	private static class SingletonHolder{
		private static MediaControllerUtils INSTANCE = new MediaControllerUtils();
	}

}
