package ej.audio;

import java.io.File;

import javafx.application.Application;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;

/**
 * Mock application
 */
public class JavaFxMediaPlayerApplication extends Application {

	private static final String MOCK_AUDIO_ROOT_PROPERTY = "audio.mock.root";
	/** Static instance of the Application to create. */
	private static volatile JavaFxMediaPlayerApplication MediaPlayerApplication;
	private MediaPlayer mediaPlayer;
	private volatile int durationToPlay;
	private static final int MILLISECONDS_PER_SEC = 1000;

	/**
	 * Creates the application and registers it as the instance
	 */
	public JavaFxMediaPlayerApplication() {
		// JavaFX creates this object on launch, and AudioPlayerNative.launch polls for this
		// assignment through the volatile field.
		JavaFxMediaPlayerApplication.MediaPlayerApplication = this;
	}

	/**
	 * @return instance of the application
	 */
	public static JavaFxMediaPlayerApplication getInstance() {
		return JavaFxMediaPlayerApplication.MediaPlayerApplication;
	}

	/**
	 * Indicates if is playing
	 *
	 * @return true if is playing or false in the other cases
	 */
	public boolean isPlaying() {

		if (this.mediaPlayer == null) {
			return false;
		}

		// Only PLAYING counts; paused, stopped or not-yet-ready players report false.
		if (this.mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING) {
			return true;
		}
		return false;

	}

	/**
	 * Launches the JavaFX application
	 */
	public static void launch() {
		// Application.launch may be called only once per JVM and returns only when the platform
		// exits.
		Application.launch(new String[] { "" });
	}

	/**
	 * No window is shown; the application only hosts MediaPlayer instances.
	 */
	@Override
	public void start(final Stage primaryStage) {

	}

	/**
	 * Plays a file located under the audio mock root directory.
	 *
	 * @param filename
	 *            to play
	 * @param duration
	 *            to be played
	 */
	public void play(final String filename, final int duration) {
		try {
			this.durationToPlay = duration;
			final String prefix = System.getProperty(JavaFxMediaPlayerApplication.MOCK_AUDIO_ROOT_PROPERTY);
			// If the property is unset, concatenation yields the path "null/" followed by the
			// filename.
			final String fullPath = prefix + "/" + filename;
			final File file = new File(fullPath);
			final Media hit = new Media(file.toURI().toString());
			final MediaPlayer previous = this.mediaPlayer;
			this.mediaPlayer = new MediaPlayer(hit);
			if (previous != null) {
				// The next sound keeps the volume and mute state; the previous player is released.
				this.mediaPlayer.setVolume(previous.getVolume());
				this.mediaPlayer.setMute(previous.isMute());
				previous.dispose();
			}
			this.mediaPlayer.play();
		} catch (final Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Pause the playback of the current Media instance at the current time.
	 */
	public void pause() {
		if (this.mediaPlayer == null) {
			return;
		}
		this.mediaPlayer.pause();
	}

	/**
	 * If the player is playing, the Media is stopped and the current time is set to
	 * 0.0.
	 */
	public void cancel() {
		if (this.mediaPlayer == null) {
			return;
		}
		this.mediaPlayer.stop();
	}

	/**
	 * Waits for the duration to be played, then stops the player.
	 *
	 * @throws InterruptedException
	 *             if the wait is interrupted
	 */
	public void fetchResult() throws InterruptedException {
		if (this.mediaPlayer == null) {
			return;
		}

		try {
			// durationToPlay is in seconds, so 3 gives 3000 ms. Playback stops after that time
			// even if the media is longer.
			Thread.sleep(this.durationToPlay * JavaFxMediaPlayerApplication.MILLISECONDS_PER_SEC);
			this.mediaPlayer.stop();
		} catch (final InterruptedException e) {
			e.printStackTrace();
			// The exception is rethrown after logging; AudioPlayerNative.fetchResult logs it and
			// restores the interrupt status.
			throw e;
		}
	}

	/**
	 * Sets volume of the player in a range of [0, 1].
	 *
	 * @param volume
	 *            to be applied
	 */
	public void setVolume(final double volume) {
		if (this.mediaPlayer == null) {
			return;
		}
		this.mediaPlayer.setVolume(volume);
	}

	/**
	 * Sets mute to the player.
	 *
	 * @param muteState
	 *            for the player
	 */
	public void setMute(final boolean muteState) {
		if (this.mediaPlayer == null) {
			return;
		}
		this.mediaPlayer.setMute(muteState);
	}
}
