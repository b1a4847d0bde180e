/*
 * Drives AudioPlayerNative from the test thread with a generated 30-second 440 Hz WAV in a
 * temporary folder, then checks the shared JavaFxMediaPlayerApplication and its private
 * MediaPlayer, which is read by reflection. Setup calls every native method before launch, then
 * launches under a timeout. The first test, ordered explicitly, runs before any sound has played.
 * Each later test starts playback, polls the asynchronous status until it matches, and cancels the
 * sound afterwards.
 */
package ej.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;

/**
 * Calls AudioPlayerNative as the simulator does. JavaFX launches once per JVM, so all the calls
 * share one launch; the player's status changes asynchronously, so it is polled.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AudioPlayerNativeTest {

	/**
	 * Sample rate of the generated tone, also passed to play as the rate argument.
	 */
	private static final int RATE = 8000;
	/**
	 * Upper bound for await: a condition still false after 10 seconds fails the test.
	 */
	private static final long WAIT_MS = 10_000;

	/**
	 * Static so that one folder serves the whole class; it becomes audio.mock.root, against which
	 * play resolves file names.
	 */
	@TempDir
	static Path root;

	private static Field playerField;

	@BeforeAll
	static void launch() throws Exception {
		// Thirty seconds outlasts every one-second play here, so the file does not end on its own
		// while a test pauses, mutes or replaces it.
		AudioPlayerNativeTest.writeTone(AudioPlayerNativeTest.root.resolve("tone.wav"), 30);
		// Set before any play, since the mock resolves names against this folder.
		System.setProperty("audio.mock.root", AudioPlayerNativeTest.root.toString());
		// The private mediaPlayer field is made accessible once, so player() can read whichever
		// player is current.
		AudioPlayerNativeTest.playerField = JavaFxMediaPlayerApplication.class.getDeclaredField("mediaPlayer");
		AudioPlayerNativeTest.playerField.setAccessible(true);
		// Before launch there is no application: these calls do nothing.
		AudioPlayerNativeTest.play("tone.wav", 1);
		AudioPlayerNative.pause();
		AudioPlayerNative.setGain(0);
		AudioPlayerNative.mute();
		AudioPlayerNative.fetchResult();
		// Without a display JavaFX never starts and launch() waits for ever: fail instead.
		assertTimeoutPreemptively(Duration.ofSeconds(60), AudioPlayerNative::launch);
	}

	@AfterEach
	void stop() {
		// All tests share the one launched application, so the sound each test starts is cancelled
		// before the next test runs.
		JavaFxMediaPlayerApplication.getInstance().cancel();
	}

	@Test
	@Order(1)
	void launchReturnsWithTheApplicationAndCallsBeforeAnySoundDoNothing() {
		assertNotNull(JavaFxMediaPlayerApplication.getInstance());
		AudioPlayerNative.pause();
		AudioPlayerNative.setGain(0);
		AudioPlayerNative.mute();
		AudioPlayerNative.fetchResult();
		JavaFxMediaPlayerApplication.getInstance().setMute(true);
		assertFalse(JavaFxMediaPlayerApplication.getInstance().isPlaying());
	}

	@Test
	void playPlaysTheFileNamedByTheNulTerminatedBytes() throws Exception {
		// A length of 8 covers exactly "tone.wav"; the bytes after the NUL must not become part of
		// the file name.
		final byte[] name = "tone.wav\0rest".getBytes();
		AudioPlayerNative.play(name, 8, 1, 16, AudioPlayerNativeTest.RATE, 0, 1);
		AudioPlayerNativeTest.await(() -> JavaFxMediaPlayerApplication.getInstance().isPlaying());
		assertEquals(AudioPlayerNativeTest.root.resolve("tone.wav").toFile().toURI().toString(),
				AudioPlayerNativeTest.player().getMedia().getSource());
	}

	@Test
	void fetchResultStopsThePlayerAfterTheDuration() throws Exception {
		AudioPlayerNativeTest.play("tone.wav", 1);
		// With a duration of 1, fetchResult must block for at least one second before the player
		// reaches STOPPED.
		final long start = System.nanoTime();
		AudioPlayerNative.fetchResult();
		assertTrue(System.nanoTime() - start >= 1_000_000_000L);
		AudioPlayerNativeTest.await(() -> AudioPlayerNativeTest.player().getStatus() == Status.STOPPED);
	}

	@Test
	void pausePausesTheSound() throws Exception {
		AudioPlayerNativeTest.playUntilPlaying();
		AudioPlayerNative.pause();
		AudioPlayerNativeTest.await(() -> AudioPlayerNativeTest.player().getStatus() == Status.PAUSED);
	}

	@Test
	void setGainSetsTheVolumeFromDecibels() throws Exception {
		AudioPlayerNativeTest.playUntilPlaying();
		AudioPlayerNative.setGain(-10);
		// 100 * 10^(-10 / 20) / 1.5 per cent
		assertEquals(0.210819, AudioPlayerNativeTest.player().getVolume(), 1e-6);
	}

	@Test
	void muteSilencesUntilTheNextGainAndSetMuteSetsTheFlag() throws Exception {
		AudioPlayerNativeTest.playUntilPlaying();
		AudioPlayerNative.mute();
		assertEquals(0, AudioPlayerNativeTest.player().getVolume());
		AudioPlayerNative.setGain(0);
		// After mute, setGain(0) brings the volume back to 1 / 1.5 ≈ 0.667, so mute lasts only
		// until the next gain.
		assertEquals(1 / 1.5, AudioPlayerNativeTest.player().getVolume(), 1e-9);
		JavaFxMediaPlayerApplication.getInstance().setMute(true);
		assertTrue(AudioPlayerNativeTest.player().isMute());
	}

	@Test
	void secondPlayStopsTheFirst() throws Exception {
		AudioPlayerNativeTest.playUntilPlaying();
		final MediaPlayer first = AudioPlayerNativeTest.player();
		// A second play must create a new MediaPlayer and dispose of the first one.
		AudioPlayerNativeTest.playUntilPlaying();
		assertNotSame(first, AudioPlayerNativeTest.player());
		AudioPlayerNativeTest.await(() -> first.getStatus() == Status.DISPOSED);
	}

	@Test
	void missingFilePrintsTheExceptionAndPlaysNothing() throws Exception {
		AudioPlayerNativeTest.playUntilPlaying();
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to check the printed exception, and restored in finally even if
		// play throws.
		System.setOut(new PrintStream(printed, true));
		try {
			AudioPlayerNativeTest.play("missing.wav", 1);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("MediaException"), printed.toString());
		// The sound started above must stop once the play of a missing file fails.
		AudioPlayerNativeTest.await(() -> !JavaFxMediaPlayerApplication.getInstance().isPlaying());
	}

	private static void play(final String filename, final int duration) {
		// The NUL is appended as native code holds strings, and the length passed to play leaves
		// it out.
		final byte[] name = (filename + "\0").getBytes();
		AudioPlayerNative.play(name, name.length - 1, 1, 16, AudioPlayerNativeTest.RATE, 0, duration);
	}

	private static void playUntilPlaying() throws InterruptedException {
		AudioPlayerNativeTest.play("tone.wav", 1);
		AudioPlayerNativeTest.await(() -> JavaFxMediaPlayerApplication.getInstance().isPlaying());
	}

	/**
	 * An access failure on the reflected field becomes a test failure instead of a checked
	 * exception.
	 */
	private static MediaPlayer player() {
		try {
			return (MediaPlayer) AudioPlayerNativeTest.playerField.get(JavaFxMediaPlayerApplication.getInstance());
		} catch (final IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Polls every 20 ms because status changes arrive asynchronously from the JavaFX side.
	 */
	private static void await(final BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + AudioPlayerNativeTest.WAIT_MS;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	private static void writeTone(final Path file, final int seconds) throws IOException {
		// Two bytes per 16-bit mono sample: 8000 × 30 × 2 = 480000 bytes.
		final byte[] samples = new byte[AudioPlayerNativeTest.RATE * seconds * 2];
		for (int i = 0; i < samples.length / 2; i++) {
			// Half of full scale gives the 440 Hz sine a peak of 16383.
			final short sample = (short) (Short.MAX_VALUE / 2
					* Math.sin((2 * Math.PI * 440 * i) / AudioPlayerNativeTest.RATE));
			// Low byte first, matching the little-endian format declared below.
			samples[2 * i] = (byte) sample;
			samples[(2 * i) + 1] = (byte) (sample >> 8);
		}
		final AudioFormat format = new AudioFormat(AudioPlayerNativeTest.RATE, 16, 1, true, false);
		// The frame count is samples.length / 2, since each mono frame is one two-byte sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2),
				AudioFileFormat.Type.WAVE, file.toFile());
	}
}
