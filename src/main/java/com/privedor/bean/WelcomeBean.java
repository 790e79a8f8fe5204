/*
 * Splash image address plus its MD5 text, both read-only through getters.
 */
package com.privedor.bean;

/**
 * 启动页面图片：地址和MD5
 */
public class WelcomeBean {
	private String imgurl;
	private String imgurl_md5;

	public String getImgurl() {
		return imgurl;
	}
	public String getImgurl_md5() {
		return imgurl_md5;
	}
}
