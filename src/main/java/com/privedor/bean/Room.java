/*
 * Holds one room's data as plain fields with getters and setters, and nothing is computed or
 * validated. The boxed Integer and Long fields start as null, so their getters can return null,
 * and unboxing such a value at a call site throws NullPointerException. The int fields start at 0.
 */
package com.privedor.bean;

import android.graphics.Bitmap;

/**
 * 房间对象
 */
public class Room {

	private Integer id;
	private Integer userid;
	private String name;
	private Integer renshu;
	private String tuiliuma;
	private String imgsrc;
	private String desc;
	private String videosrc;
	private Integer states;
	/**
	 * transient keeps the bitmap out of any serialization that honors the modifier, so a Room
	 * rebuilt that way has it null; it is only ever set through the setter.
	 */
	private transient Bitmap imageBitMap;
	//时间戳
	private Long lastConnectTime;

	/**
	 * imgmd5 is stored next to imgsrc, and offlineimgmd5 next to offlineimgsrc; this class never
	 * checks or recomputes either value.
	 */
	private String imgmd5;
	/*
	 * 离线图片的url和MD5
	 */
	private String offlineimgsrc;
	private String offlineimgmd5;
	/**
	 * enableGift, dingyue and zancount are plain ints with no boolean conversion; the class
	 * attaches no meaning to any particular value.
	 */
	private int enableGift;
	private int dingyue;
	private int zancount;
	
	public int getZancount() {
		return zancount;
	}

	public void setZancount(int zancount) {
		this.zancount = zancount;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getRenshu() {
		return renshu;
	}

	public void setRenshu(Integer renshu) {
		this.renshu = renshu;
	}

	public String getTuiliuma() {
		return tuiliuma;
	}

	public void setTuiliuma(String tuiliuma) {
		this.tuiliuma = tuiliuma;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getVideosrc() {
		return videosrc;
	}

	public void setVideosrc(String videosrc) {
		this.videosrc = videosrc;
	}

	public Integer getStates() {
		return states;
	}

	public void setStates(Integer states) {
		this.states = states;
	}

	public Long getLastConnectTime() {
		return lastConnectTime;
	}

	public void setLastConnectTime(Long lastConnectTime) {
		this.lastConnectTime = lastConnectTime;
	}

	public Bitmap getImageBitMap() {
		return imageBitMap;
	}

	public void setImageBitMap(Bitmap imageBitMap) {
		this.imageBitMap = imageBitMap;
	}

	public String getImgmd5() {
		return imgmd5;
	}

	public void setImgmd5(String imgmd5) {
		this.imgmd5 = imgmd5;
	}

	public String getOfflineimgsrc() {
		return offlineimgsrc;
	}

	public void setOfflineimgsrc(String offlineimgsrc) {
		this.offlineimgsrc = offlineimgsrc;
	}

	public String getOfflineimgmd5() {
		return offlineimgmd5;
	}

	public void setOfflineimgmd5(String offlineimgmd5) {
		this.offlineimgmd5 = offlineimgmd5;
	}

	public int getEnableGift() {
		return enableGift;
	}

	public void setEnableGift(int enableGift) {
		this.enableGift = enableGift;
	}

	public int getDingyue() {
		return dingyue;
	}

	public void setDingyue(int dingyue) {
		this.dingyue = dingyue;
	}

}
