/*
 * Read-only match result with getters for state, tips and battleNo and no setters.
 */
package com.privedor.bean;

/**
 * 对战匹配结果：state为success、enemyexit、denglumaerror或error，battleNo为空表示还在匹配
 */
public class GameBattleNo {
	private String state;
	private String tips;
	private String battleNo;

	public String getState() {
		return state;
	}
	public String getTips() {
		return tips;
	}
	public String getBattleNo() {
		return battleNo;
	}
}
