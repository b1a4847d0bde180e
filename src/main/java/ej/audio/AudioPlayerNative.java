package ej.audio;

import ej.sni.SNI;

/**
 * Mock for the audio
 */
public class AudioPlayerNative {

	private AudioPlayerNative() {
		// To avoid the user creates instance
	}

	private static final int MS_TO_SLEEP = 500;

	private static JavaFxMediaPlayerApplication MediaPlayerApplication;

	/**
	 * Launches the JavaFX application through a Thread to avoid that the current
	 * thread gets blocked, then waits until its instance is available
	 */
	public static void launch() {

		// Application.launch blocks until the JavaFX platform exits, so it runs on its own thread.
		new Thread() {
			@Override
			public void run() {
				JavaFxMediaPlayerApplication.launch();
			}
		}.start();

		// The constructor sets the instance once JavaFX creates it, so this polls until then. An
		// interrupt is only logged and the wait goes on.
		while (JavaFxMediaPlayerApplication.getInstance() == null) {
			try {
				Thread.sleep(AudioPlayerNative.MS_TO_SLEEP);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		AudioPlayerNative.MediaPlayerApplication = JavaFxMediaPlayerApplication.getInstance();
	}

	/**
	 * Simulation of audioplayer native method
	 *
	 * @param filename
	 * @param filenameLength
	 * @param audioChannel
	 * @param bitLength
	 * @param samplingRate
	 * @param codec
	 * @param duration
	 */
	public static void play(final byte[] filename, final int filenameLength, final int audioChannel,
			final int bitLength,
			final int samplingRate, final int codec, final int duration) {

		if (JavaFxMediaPlayerApplication.getInstance() != null) {

			// Stop the previous sound first so that only one plays at a time.
			if (AudioPlayerNative.MediaPlayerApplication.isPlaying()) {
				AudioPlayerNative.MediaPlayerApplication.cancel();
			}

			AudioPlayerNative.MediaPlayerApplication.play(SNI.toJavaString(filename), duration);
		}

	}

	/**
	 * Simulation of audioplayer native method
	 */
	public static void pause() {
		if (JavaFxMediaPlayerApplication.getInstance() != null) {
			AudioPlayerNative.MediaPlayerApplication.pause();
		}
	}

	/**
	 * Simulation of audioplayer native method
	 */
	public static void fetchResult() {
		try {
			if (JavaFxMediaPlayerApplication.getInstance() != null) {
				AudioPlayerNative.MediaPlayerApplication.fetchResult();
			}
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Simulation of audioplayer native method
	 *
	 * @param volumeInDb
	 */
	public static void setGain(final double volumeInDb) {
		// convertOutputToVolume yields 1 to 100, so this gives 0.01 to 1.0. setGain alone never
		// reaches silence.
		final double volume = AudioMockUtils.convertOutputToVolume(volumeInDb) / AudioMockUtils.MAX_PERCENTAGE;

		if (JavaFxMediaPlayerApplication.getInstance() != null) {
			AudioPlayerNative.MediaPlayerApplication.setVolume(volume);
		}
	}

	/**
	 * Simulation of audioplayer native method
	 */
	public static void mute() {
		if (JavaFxMediaPlayerApplication.getInstance() != null) {
			// The volume is set to 0 rather than using the mute flag, so the next setGain makes it
			// audible again.
			AudioPlayerNative.MediaPlayerApplication.setVolume(0);
		}
	}
}
