/*
 * Update info. enable is boxed, so it can be null as well as 0.
 */
package com.privedor.bean;

/**
 * 新版本：说明、是否强制更新(0为可稍后更新)和下载地址
 */
public class Version {
	private String desc;
	private Integer enable;
	private String url;

	public String getDesc() {
		return desc;
	}
	public Integer getEnable() {
		return enable;
	}
	public String getUrl() {
		return url;
	}
}
