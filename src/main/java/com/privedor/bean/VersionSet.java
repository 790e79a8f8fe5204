/*
 * Holds a response's states and tips together with one Version object; the fields are stored and
 * returned unchanged and are null until set.
 */
package com.privedor.bean;

/**
 * 版本
 */
public class VersionSet {

	private String states;
	
	private String tips;
	
	private Version version;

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

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
	
}
