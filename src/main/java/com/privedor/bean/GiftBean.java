/*
 * Data holder for one gift, covering identity, price, display flags, animation settings,
 * sprite-frame data and sound. The image, button, chat-image and sound fields each come in groups
 * of three: a base value, an Md5 value and a _local value. Every field has a plain getter and
 * setter with no checks.
 */
package com.privedor.bean;

public class GiftBean {
	/**
	 * The int fields default to 0 and the String fields to null when a value was never set.
	 */
	private int id;
	private String name;
	/**
	 * imgsrc, imgsrcMd5 and imgsrc_local form one group. Each is stored independently, so setting
	 * one does not fill in the others.
	 */
	private String imgsrc;
	private String imgsrcMd5;
	private int price;
	private String desc;
	private int playTime;
	/**
	 * The button image follows the same base, Md5 and _local pattern as imgsrc.
	 */
	private String imgButton;
	private String imgButtonMd5;
	/**
	 * shuliang is declared apart from the other int fields but is otherwise a plain int defaulting
	 * to 0.
	 */
	private int shuliang;
	private String imgsrc_local;
	private String imgButton_local;
	/**
	 * The chat image has the same three-part pattern. liaotianBgColor is kept as a string, and
	 * nothing here parses or validates it.
	 */
	private String liaotianImg;
	private String liaotianImgMd5;
	private String liaotianImg_local;
	/**
	 * enable and show are ints rather than booleans, so callers compare numbers, and an unset
	 * value reads as 0.
	 */
	private int enable;
	private int show;
	private String liaotianBgColor;
	/**
	 * Join and exit animations each pair a type value with a time value. stayLocation sits between
	 * them and defaults to 0.
	 */
	private int joinAnimate;
	private int exitAnimate;
	private int stayLocation;
	private int joinAnimateTime;
	private int exitAnimateTime;
	
	/**
	 * Sprite settings. fps and frameCount both default to 0, so any division by either must handle
	 * a bean where they were never set.
	 */
	private int sprite;
	private int spriteWidth;
	private int spriteHeight;
	private int fps;
	private int frameCount;
	
	// 全屏礼物标识
	private int fullscreen;
	
	/**
	 * The sound uses the same base, Md5 and _local grouping as the images.
	 */
	private String giftSound;
	private String giftSoundMd5;
	private String giftSound_local;
	
	public int getShuliang() {
		return shuliang;
	}
	public void setShuliang(int shuliang) {
		this.shuliang = shuliang;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgsrc() {
		return imgsrc;
	}
	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}
	public String getImgsrcMd5() {
		return imgsrcMd5;
	}
	public void setImgsrcMd5(String imgsrcMd5) {
		this.imgsrcMd5 = imgsrcMd5;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
	public String getImgButton() {
		return imgButton;
	}
	public void setImgButton(String imgButton) {
		this.imgButton = imgButton;
	}
	public String getImgButtonMd5() {
		return imgButtonMd5;
	}
	public void setImgButtonMd5(String imgButtonMd5) {
		this.imgButtonMd5 = imgButtonMd5;
	}
	public String getImgsrc_local() {
		return imgsrc_local;
	}
	public void setImgsrc_local(String imgsrc_local) {
		this.imgsrc_local = imgsrc_local;
	}
	public String getImgButton_local() {
		return imgButton_local;
	}
	public void setImgButton_local(String imgButton_local) {
		this.imgButton_local = imgButton_local;
	}
	public String getLiaotianImg() {
		return liaotianImg;
	}
	public void setLiaotianImg(String liaotianImg) {
		this.liaotianImg = liaotianImg;
	}
	public String getLiaotianImgMd5() {
		return liaotianImgMd5;
	}
	public void setLiaotianImgMd5(String liaotianImgMd5) {
		this.liaotianImgMd5 = liaotianImgMd5;
	}
	public String getLiaotianImg_local() {
		return liaotianImg_local;
	}
	public void setLiaotianImg_local(String liaotianImg_local) {
		this.liaotianImg_local = liaotianImg_local;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public int getShow() {
		return show;
	}
	public void setShow(int show) {
		this.show = show;
	}
	public String getLiaotianBgColor() {
		return liaotianBgColor;
	}
	public void setLiaotianBgColor(String liaotianBgColor) {
		this.liaotianBgColor = liaotianBgColor;
	}
	public int getJoinAnimate() {
		return joinAnimate;
	}
	public void setJoinAnimate(int joinAnimate) {
		this.joinAnimate = joinAnimate;
	}
	public int getExitAnimate() {
		return exitAnimate;
	}
	public void setExitAnimate(int exitAnimate) {
		this.exitAnimate = exitAnimate;
	}
	public int getStayLocation() {
		return stayLocation;
	}
	public void setStayLocation(int stayLocation) {
		this.stayLocation = stayLocation;
	}
	public int getJoinAnimateTime() {
		return joinAnimateTime;
	}
	public void setJoinAnimateTime(int joinAnimateTime) {
		this.joinAnimateTime = joinAnimateTime;
	}
	public int getExitAnimateTime() {
		return exitAnimateTime;
	}
	public void setExitAnimateTime(int exitAnimateTime) {
		this.exitAnimateTime = exitAnimateTime;
	}
	public int getSprite() {
		return sprite;
	}
	public void setSprite(int sprite) {
		this.sprite = sprite;
	}
	public int getSpriteWidth() {
		return spriteWidth;
	}
	public void setSpriteWidth(int spriteWidth) {
		this.spriteWidth = spriteWidth;
	}
	public int getSpriteHeight() {
		return spriteHeight;
	}
	public void setSpriteHeight(int spriteHeight) {
		this.spriteHeight = spriteHeight;
	}
	public int getFps() {
		return fps;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
	public int getFrameCount() {
		return frameCount;
	}
	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}
	public String getGiftSound() {
		return giftSound;
	}
	public void setGiftSound(String giftSound) {
		this.giftSound = giftSound;
	}
	public String getGiftSoundMd5() {
		return giftSoundMd5;
	}
	public void setGiftSoundMd5(String giftSoundMd5) {
		this.giftSoundMd5 = giftSoundMd5;
	}
	public String getGiftSound_local() {
		return giftSound_local;
	}
	public void setGiftSound_local(String giftSound_local) {
		this.giftSound_local = giftSound_local;
	}
	public int getFullscreen() {
		return fullscreen;
	}
	public void setFullscreen(int fullscreen) {
		this.fullscreen = fullscreen;
	}
}
