/*
 * Stand-in for the WeChat open SDK, which no registry serves: a shared message and the object it
 * carries.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
