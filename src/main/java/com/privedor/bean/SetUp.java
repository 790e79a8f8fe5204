/*
 * Stores app settings as key/value pairs in one serializable HashMap. The generic setData, getData
 * and removeData reach any key. The typed accessors read and write fixed keys such as
 * "messagePrompt", and each typed getter turns a missing key into a default. The typed getters
 * cast the stored value, so a key written through setData with a different type makes its getter
 * throw ClassCastException.
 */
package com.privedor.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SetUp implements Serializable{
	public static final long serialVersionUID = -1634593885583249810L;

	//存放设置信息的集合
	private Map<String,Object> map = new HashMap<String,Object>();

	/**
	 * Re-creates the map if the field is null, so accessors that go through this method never see
	 * a null map.
	 */
	private Map<String,Object> getMap() {
		if(map==null){
			map = new HashMap<String,Object>();
		}
		return map;
	}
	
	/* map集合存取*/

	public void setData(String key,Object value){
		// Values stored here travel with the object when it is serialized, so they must themselves
		// be Serializable.
		map.put(key, value);
	}
	
	public Object getData(String key){
		return getMap().get(key);
	}
	
	public Object removeData(String key){
		return getMap().remove(key);
	}

	/**
	 * A missing key defaults to true, as it does for volumeBrightnessRegulation;
	 * mobileNetWorkCanPlay and handledInstallStatistics default to false instead.
	 */
	public boolean isMessagePrompt() {
		Boolean messagePrompt = (Boolean) getMap().get("messagePrompt");
		return messagePrompt==null?true:messagePrompt;
	}
	
	public boolean isMobileNetWorkCanPlay() {
		Boolean mobileNetWorkCanPlay = (Boolean) getMap().get("mobileNetWorkCanPlay");
		return mobileNetWorkCanPlay==null?false:mobileNetWorkCanPlay;
	}
	
	public boolean isVolumeBrightnessRegulation() {
		Boolean volumeBrightnessRegulation = (Boolean) getMap().get("volumeBrightnessRegulation");
		return volumeBrightnessRegulation==null?true:volumeBrightnessRegulation;
	}
	
	//是否处理了安装统计
	public boolean isHandledInstallStatistics() {
		Boolean handledInstallStatistics = (Boolean) getMap().get("handledInstallStatistics");
		return handledInstallStatistics==null?false:handledInstallStatistics;
	}
	
	/**
	 * Defaults to 0 when unset, while getLastJoinDate returns null when unset.
	 */
	public int getCurrentVersion() {
		Integer currentVersion = (Integer) getMap().get("currentVersion");
		return currentVersion==null?0:currentVersion;
	}
	
	public Date getLastJoinDate() {
		Date lastJoinDate = (Date) getMap().get("lastJoinDate");
		return lastJoinDate==null?null:lastJoinDate;
	}

	public void setMobileNetWorkCanPlay(boolean mobileNetWorkCanPlay) {
		getMap().put("mobileNetWorkCanPlay", mobileNetWorkCanPlay);
	}

	public void setMessagePrompt(boolean messagePrompt) {
		getMap().put("messagePrompt", messagePrompt);
	}

	public void setVolumeBrightnessRegulation(boolean volumeBrightnessRegulation) {
		getMap().put("volumeBrightnessRegulation", volumeBrightnessRegulation);
	}

	public void setHandledInstallStatistics(boolean handledInstallStatistics) {
		getMap().put("handledInstallStatistics", handledInstallStatistics);
	}

	public void setCurrentVersion(int currentVersion) {
		getMap().put("currentVersion", currentVersion);
	}

	public void setLastJoinDate(Date lastJoinDate) {
		getMap().put("lastJoinDate", lastJoinDate);
	}
	
}
