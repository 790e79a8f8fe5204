/*
 * Holds one lazily created PopupWindowChannel, reachable only through getInstance, with no other
 * state.
 */
package com.privedor.div.channel;

public class PopupWindowChannel {
	
	private PopupWindowChannel() {
	}
    private static class SingletonHolder {
        private static PopupWindowChannel INSTANCE = new PopupWindowChannel();
    }      
    public static PopupWindowChannel getInstance() {     
        return SingletonHolder.INSTANCE;     
    }
}
