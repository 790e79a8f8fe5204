/*
 * Keeps user fields in one serializable HashMap under fixed string keys and fills it from a JSON
 * object. setJson reads each key with org.json and passes the value to the matching setter. The
 * getters cast the stored value back and return a default when the key is missing: 0 for ints, ""
 * for strings, and 1 for hasPwd, hasAccount and hasPhone.
 */
package com.privedor.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable{
	public static final long serialVersionUID = -1634593885583249810L;

//用户信息的集合
	private Map<String,Object> map = new HashMap<String,Object>();
		
	/**
	 * Leaves the map empty, so every getter returns its default until a setter or setJson runs.
	 */
	public UserInfo() {
	}

	//构造方法  json串的构造方法
	public UserInfo(String json) {
		setJson(json);
	}

//json处理
	public void setJson(String json){
		// Keys are read in order, and the first key that is missing or cannot be read as the
		// requested type throws JSONException, which is only printed. Fields read before it keep
		// their new values, and later ones keep their old values or defaults. E.g. JSON lacking
		// "sex" sets id through dengluma but leaves sex, age and the rest untouched. Text that is
		// not a JSON object fails when the JSONObject is built and sets nothing.
		try {
			JSONObject pathObject = new JSONObject(json);
			setId(pathObject.getInt("id"));
			setHasPwd(pathObject.getInt("hasPwd"));
			setHasAccount(pathObject.getInt("hasAccount"));
			setHasPhone(pathObject.getInt("hasPhone"));
			setNickname(pathObject.getString("nickname"));
			setDengluma(pathObject.getString("dengluma"));
			setSex(pathObject.getInt("sex"));
			setAge(pathObject.getInt("age"));
			setLebi(pathObject.getInt("lebi"));
			setJingyan(pathObject.getInt("jingyan"));
			setXiaofei(pathObject.getInt("xiaofei"));
			setShouchong(pathObject.getInt("shouchong"));
			setLevelname(pathObject.getInt("levelname"));
			setYinbi(pathObject.getInt("yinbi"));
			setOnlineKey(pathObject.getString("onlineKey"));
			setDengjipaiming(pathObject.getInt("dengjipaiming"));
			setYuyincount(pathObject.getInt("yuyincount"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Re-creates the map if the field is null, so the getters and setters never dereference null.
	 */
	private Map<String,Object> getMap() {
		if(map==null){
			map = new HashMap<String,Object>();
		}
		return map;
	}

	/* map集合存取*/
	
	public int getId() {
		// The cast expects an Integer: a value of another type under "id" throws
		// ClassCastException, while a missing key gives 0.
		Integer id = (Integer) getMap().get("id");
		return id==null?0:id;
	}
	
	public void setId(int id) {
		getMap().put("id", id);
	}
	
	public String getNickname() {
		String nickname = (String) getMap().get("nickname");
		return nickname==null?"":nickname;
	}
	
	public void setNickname(String nickname) {
		getMap().put("nickname", nickname);
	}
	
	public String getDengluma() {
		String dengluma = (String) getMap().get("dengluma");
		return dengluma==null?"":dengluma;
	}
	
	public void setDengluma(String dengluma) {
		getMap().put("dengluma", dengluma);
	}
	
	public int getSex() {
		Integer sex = (Integer) getMap().get("sex");
		return sex==null?0:sex;
	}
	
	public void setSex(int sex) {
		getMap().put("sex", sex);
	}
	
	public int getAge() {
		Integer age = (Integer) getMap().get("age");
		return age==null?0:age;
	}
	
	public void setAge(int age) {
		getMap().put("age", age);
	}
	
	public int getLebi() {
		Integer lebi = (Integer) getMap().get("lebi");
		return lebi==null?0:lebi;
	}
	
	public void setLebi(int lebi) {
		getMap().put("lebi", lebi);
	}
	
	public int getYinbi() {
		Integer yinbi = (Integer) getMap().get("yinbi");
		return yinbi==null?0:yinbi;
	}
	
	public void setYinbi(int yinbi) {
		getMap().put("yinbi", yinbi);
	}

	public int getJingyan() {
		Integer jingyan = (Integer) getMap().get("jingyan");
		return jingyan==null?0:jingyan;
	}
	
	public void setJingyan(int jingyan) {
		getMap().put("jingyan", jingyan);
	}
	
	public int getXiaofei() {
		Integer xiaofei = (Integer) getMap().get("xiaofei");
		return xiaofei==null?0:xiaofei;
	}
	
	public void setXiaofei(int xiaofei) {
		getMap().put("xiaofei", xiaofei);
	}
	
	public int getShouchong() {
		Integer shouchong = (Integer) getMap().get("shouchong");
		return shouchong==null?0:shouchong;
	}
	
	public void setShouchong(int shouchong) {
		getMap().put("shouchong", shouchong);
	}
	
	public int getLevelname() {
		Integer levelname = (Integer) getMap().get("levelname");
		return levelname==null?0:levelname;
	}
	
	public void setLevelname(int levelname) {
		getMap().put("levelname", levelname);
	}
	
	/**
	 * roomId comes only from setRoomId, because setJson never fills it, so it stays 0 until set.
	 */
	public int getRoomId() {
		Integer roomId = (Integer) getMap().get("roomId");
		return roomId==null?0:roomId;
	}
	
	public void setRoomId(int roomId) {
		getMap().put("roomId", roomId);
	}
	
	public String getOnlineKey() {
		String onlineKey = (String) getMap().get("onlineKey");
		return onlineKey==null?"":onlineKey;
	}

	public void setOnlineKey(String onlineKey) {
		getMap().put("onlineKey", onlineKey);
	}
	
	public int getDengjipaiming() {
		Integer dengjipaiming = (Integer) getMap().get("dengjipaiming");
		return dengjipaiming==null?0:dengjipaiming;
	}

	public void setDengjipaiming(int dengjipaiming) {
		getMap().put("dengjipaiming", dengjipaiming);
	}

	public int getYuyincount() {
		Integer yuyincount = (Integer) getMap().get("yuyincount");
		return yuyincount==null?0:yuyincount;
	}

	public void setYuyincount(int yuyincount) {
		getMap().put("yuyincount", yuyincount);
	}

	/**
	 * Unlike the other int getters, a missing key yields 1 here, as it does in getHasAccount and
	 * getHasPhone.
	 */
	public int getHasPwd() {
		Integer hasPwd = (Integer)getMap().get("hasPwd");
		return hasPwd == null ? 1 : hasPwd;
	}

	public void setHasPwd(int hasPwd) {
		getMap().put("hasPwd", hasPwd);
	}

	public void setHasAccount(int hasAccount) {
		getMap().put("hasAccount", hasAccount);
	}

	public int getHasAccount() {
		Integer hasAccount = (Integer)getMap().get("hasAccount");
		return hasAccount == null ? 1 : hasAccount;
	}

	public void setHasPhone(int hasPhone) {
		getMap().put("hasPhone", hasPhone);
	}

	public int getHasPhone() {
		Integer hasPhone = (Integer)getMap().get("hasPhone");
		return hasPhone == null ? 1 : hasPhone;
	}

}
