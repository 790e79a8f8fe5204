/*
 * Holds a response with states, tips, gonggao, a single room and a list of rooms, plus vote and
 * room-type settings; the fields are only stored and returned.
 */
package com.privedor.bean;

import java.util.List;

/**
 * 房间信息
 */
public class RoomSet {

	private String states;
	private String tips;
	private String gonggao;
	
	private Room room;
	
	private List<Room>roomList;
	
	/**
	 * voteEnable and roomType start at 1, not 0, so an object whose setters never run for them
	 * reports 1; voteHuodongId starts at 0.
	 */
	private int  voteEnable=1;
	
	
	private int voteHuodongId;
	
	
	
	private int roomType=1;
	
	public List<Room> getRoomList() {
		return roomList;
	}
	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}
	public Room getRoom() {
		return room;
	}
	public void setRoom(Room room) {
		this.room = room;
	}
	public String getStates() {
		return states;
	}
	public void setStates(String states) {
		this.states = states;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getGonggao() {
		return gonggao;
	}
	public void setGonggao(String gonggao) {
		this.gonggao = gonggao;
	}
	public int getVoteEnable() {
		return voteEnable;
	}
	public void setVoteEnable(int voteEnable) {
		this.voteEnable = voteEnable;
	}
	public int getVoteHuodongId() {
		return voteHuodongId;
	}
	public void setVoteHuodongId(int voteHuodongId) {
		this.voteHuodongId = voteHuodongId;
	}
	public int getRoomType() {
		return roomType;
	}
	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}
}
