/*
 * Serializable record of which string keys have been marked as helped, stored as true values in a
 * HashMap.
 */
package com.privedor.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HelpCache implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java serialization match stored objects to this class even
	 * when it is recompiled.
	 */
	public static final long serialVersionUID = -1634593885583249810L;
	private Map<String, Object> map;

    public HelpCache() {
    	map = new HashMap<String, Object>();
    }

    /**
     * Recreates the map if it is null, so the two public methods can use it without their own null
     * checks.
     */
    private Map<String, Object> getMap() {
        if (null == map) {
            map = new HashMap<String, Object>();
        }
        return map;
    }

    public void setHelped(String key) {
    	this.getMap().put(key, true);
    }

    /**
     * Returns false for any key that was never marked, including a null key, because the map
     * lookup yields null.
     */
    public boolean isHelp(String key) {
    	Boolean isHelp = (Boolean) this.getMap().get(key);
    	return isHelp == null ? false : isHelp;
    }
}
