/*
 * Stand-in for the Vitamio player SDK, which no registry serves: the listener interfaces and info
 * codes that widget.VideoView reports with. It decodes nothing.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
