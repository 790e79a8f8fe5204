/*
 * Stand-in for the Vitamio player SDK, which no registry serves: a plain View that keeps the
 * source it is given, reports it prepared (and its buffer filled) on the main looper, and plays,
 * pauses and stops. It decodes and draws no video. An empty source reports an error instead.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private Uri uri;
	private boolean prepared;
	private boolean playing;
	private boolean stopped;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBufferSize(int bufSize) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/** A live stream never completes here, so this listener is never called. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setVideoPath(String path) {
		setVideoURI(path == null ? null : Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		openVideo();
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void start() {
		if (prepared) {
			playing = true;
		}
	}

	public void pause() {
		playing = false;
	}

	/** Reopens the kept source after stopPlayback. */
	public void resume() {
		if (stopped && uri != null) {
			openVideo();
		}
	}

	public void stopPlayback() {
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		playing = false;
		stopped = true;
	}

	public boolean isPlaying() {
		return playing;
	}

	private void openVideo() {
		handler.removeCallbacksAndMessages(null);
		prepared = false;
		playing = false;
		stopped = false;
		final boolean empty = uri == null || uri.toString().length() == 0;
		handler.post(new Runnable() {
			public void run() {
				if (empty) {
					if (onErrorListener != null) {
						onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
					return;
				}
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mediaPlayer);
				}
				if (onInfoListener != null) {
					onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
			}
		});
	}
}
