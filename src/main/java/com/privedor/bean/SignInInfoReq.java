/*
 * Carries sign-in data as several int counters and flags plus a states/tips pair, each with a
 * getter and setter. Nothing is derived or validated: the int fields start at 0 and the String
 * fields at null until set.
 */
package com.privedor.bean;

/**
 * 签到信息
 */
public class SignInInfoReq {

	//是否签到
	private int issign;
	//是否领取累计签到奖励
	private int islingqu;
	//累计签到天数
	private int daylingqu;
	//连续签到赠送的乐币
	private int lebi;
	//签到次数
	private int signInCount;
	//是否领取消费奖励
	private int lingQuEnable;
	//消费获取乐币
	private int lingqulebi;
	//今日消费金额
	private int meitianxiaofei;
	
	/**
	 * states and tips are returned exactly as set, and the class reads no meaning into them.
	 */
	private String states;

	private String tips;
	
	/**
	 * signEnable and xiaofei are plain ints like the fields above and are stored and returned
	 * unchanged; which values count as enabled is left to the callers.
	 */
	private int signEnable;
	
	private int xiaofei;
	
	public int getSignEnable() {
		return signEnable;
	}

	public void setSignEnable(int signEnable) {
		this.signEnable = signEnable;
	}

	public int getLingQuEnable() {
		return lingQuEnable;
	}

	public void setLingQuEnable(int lingQuEnable) {
		this.lingQuEnable = lingQuEnable;
	}

	public int getLingqulebi() {
		return lingqulebi;
	}

	public void setLingqulebi(int lingqulebi) {
		this.lingqulebi = lingqulebi;
	}

	public int getMeitianxiaofei() {
		return meitianxiaofei;
	}

	public void setMeitianxiaofei(int meitianxiaofei) {
		this.meitianxiaofei = meitianxiaofei;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public int getDaylingqu() {
		return daylingqu;
	}

	public void setDaylingqu(int daylingqu) {
		this.daylingqu = daylingqu;
	}

	public int getIssign() {
		return issign;
	}

	public void setIssign(int issign) {
		this.issign = issign;
	}

	public int getIslingqu() {
		return islingqu;
	}

	public void setIslingqu(int islingqu) {
		this.islingqu = islingqu;
	}
	public int getSignInCount() {
		return signInCount;
	}

	public void setSignInCount(int signInCount) {
		this.signInCount = signInCount;
	}

	public int getLebi() {
		return lebi;
	}

	public void setLebi(int lebi) {
		this.lebi = lebi;
	}

	public int getXiaofei() {
		return xiaofei;
	}

	public void setXiaofei(int xiaofei) {
		this.xiaofei = xiaofei;
	}
}
