/*
 * Pairs a page index with a Bitmap, both given to the constructor and kept in public fields.
 */
package com.privedor.bean;

import android.graphics.Bitmap;

public class OptionPage {
	public Integer pageIndex;
	public Bitmap imageBitmap;
	
	public OptionPage(Integer pageIndex, Bitmap imageBitmap){
		this.pageIndex = pageIndex;
		this.imageBitmap = imageBitmap;
	}
}
