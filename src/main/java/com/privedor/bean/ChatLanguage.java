/*
 * Holds one quick phrase, readable only through getText.
 */
package com.privedor.bean;

/**
 * 快捷语
 */
public class ChatLanguage {
	private String text;

	public String getText() {
		return text;
	}
}
