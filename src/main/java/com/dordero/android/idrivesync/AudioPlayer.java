/*
 * Streams the audio at the URL passed in the intent, shows its file name, and keeps a spinner up
 * while the MediaPlayer prepares in the background. Once prepared, playback starts and the
 * MediaController appears. The activity is also the controller's MediaPlayerControl, so the play,
 * pause and seek buttons act on the player through the forwarding methods below. Buffering
 * progress is cached from the player's callbacks for the controller to read. A prepare or playback
 * error shows a toast and closes the screen.
 */
package com.dordero.android.idrivesync;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.Utility;

import java.io.IOException;

/**
 * Streams the audio file at the URL given in the extra "audioFileName". The file's name is
 * shown while a spinner runs until the stream is ready; then playback starts and a touch brings
 * up the play, pause and seek controls.
 */
public class AudioPlayer extends IDriveSyncActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaController.MediaPlayerControl {

	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private View progressBar;
	/**
	 * Stays false until onPrepared, so touches before the stream is ready do not bring up the
	 * controller.
	 */
	private boolean prepared = false;
	/**
	 * Holds the last percent from onBufferingUpdate and is 0 until the first update.
	 * MediaController reads it through getBufferPercentage to draw the buffered part of the seek
	 * bar.
	 */
	private int bufferPercentage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		setContentView(R.layout.audio_player);
		// The same string is both the player's data source and the shown title. For example,
		// ".../music/song.mp3" is shown as "song.mp3".
		String dataSource = getIntent().getStringExtra("audioFileName");

		((TextView) findViewById(R.id.now_playing_text)).setText(Uri.parse(dataSource).getLastPathSegment());
		progressBar = findViewById(R.id.progressBar);

		mediaController = new MediaController(this);
		// The controller calls back into this activity's MediaPlayerControl methods, and each of
		// them forwards to mediaPlayer.
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(findViewById(R.id.main_audio_view));

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// All listeners are registered before prepareAsync, so none of its callbacks can be
		// missed.
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		try {
			mediaPlayer.setDataSource(dataSource);
			// This returns at once. onPrepared or onError arrives later on the thread that created
			// the player, here the main thread.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Utility.showToast(getApplicationContext(), "Unable to play this file");
			// A source that cannot be set ends the activity before any preparation starts.
			finish();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// This is set before starting, so that from now on a touch shows the controller.
		prepared = true;
		progressBar.setVisibility(View.GONE);
		mp.start();
		mediaController.show();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Utility.showToast(getApplicationContext(), "Unable to play this file");
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also report a
		// completion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (prepared) {
			mediaController.show();
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}

	@Override
	protected void onDestroy() {
		// The controller is hidden before the player is released. After release, no control method
		// may be used on mediaPlayer.
		mediaController.hide();
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	@Override
	public boolean canPause() {
		// Because all three capability checks return true, the controller shows pause and both
		// seek buttons.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}
}
