package ej.audio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javafx.application.Platform;

/**
 * Does the device simulator's part: launches the mock, then makes one native call for each line
 * of standard input (play FILE SECONDS, setGain DB, pause, mute, fetchResult). FILE is read
 * from the folder named by the system property audio.mock.root.
 */
public class SimulatorExample {

	/** Audio format arguments that the board would pass; the mock ignores them. */
	private static final int AUDIO_CHANNEL = 1;
	private static final int BIT_LENGTH = 16;
	private static final int SAMPLING_RATE = 44100;
	private static final int CODEC = 0;

	private SimulatorExample() {
		// Static methods only
	}

	/**
	 * Launches the mock and runs the calls read from standard input until its end.
	 *
	 * @param args
	 *            not used
	 * @throws IOException
	 *             if standard input cannot be read
	 */
	public static void main(final String[] args) throws IOException {
		AudioPlayerNative.launch();
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			final String[] words = line.trim().split("\\s+");
			switch (words[0]) {
			case "play":
				// Native code holds the name as a NUL-terminated byte array.
				final byte[] name = (words[1] + "\0").getBytes();
				AudioPlayerNative.play(name, name.length - 1, SimulatorExample.AUDIO_CHANNEL,
						SimulatorExample.BIT_LENGTH, SimulatorExample.SAMPLING_RATE, SimulatorExample.CODEC,
						Integer.parseInt(words[2]));
				break;
			case "setGain":
				AudioPlayerNative.setGain(Double.parseDouble(words[1]));
				break;
			case "pause":
				AudioPlayerNative.pause();
				break;
			case "mute":
				AudioPlayerNative.mute();
				break;
			case "fetchResult":
				AudioPlayerNative.fetchResult();
				break;
			default:
				break;
			}
		}
		Platform.exit();
	}
}
