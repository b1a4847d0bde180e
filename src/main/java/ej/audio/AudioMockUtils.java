package ej.audio;

/**
 * Tool to convert between dB and audio volume percentage.
 */
public class AudioMockUtils {
	/** Maximum Volume Value of an input */
	public static final int MAX_PERCENTAGE = 100;

	/** -40 dB in double representation */
	private static final double MIN_DB = -40.0d;
	/** Factor applied linearly when rescaling between gain and volume */
	private static final double LINEAR_RESCALING_FACTOR = 1.5d;
	/**
	 * Gain that corresponds to MIN_DB
	 */
	private static final double LOW_DB_GAIN_1_PER_CENT = dbToGain(AudioMockUtils.MIN_DB);
	/** Minimum volume */
	private static final int VOLUME_MIN = 1;
	private static final int LOG_10_POWER_VALUE = 10;
	/** Factor converting the log10 of an amplitude ratio to dB */
	private static final int DECIBEL_CONSTANT_INCREASE_RATIO = 20;
	/** Maximum volume */
	private static final int VOLUME_MAX = 100;

	private AudioMockUtils() {
		// Nothing
	}

	/**
	 * Converts a Player output in dB to a volume percentage.
	 * 
	 * @param sourceOutputDb
	 *            the output that is getted from the Player target
	 * @return The equivalent percentage for a Input
	 */
	public static double convertOutputToVolume(final double sourceOutputDb) {
		// LOW_DB_GAIN_1_PER_CENT is dbToGain(-40) = 100 * 10^-2 = 1.0. For example, 0 dB gives 100
		// here and about 66.7 after the rescale below.
		double result = AudioMockUtils.dbToGain(sourceOutputDb) / AudioMockUtils.LOW_DB_GAIN_1_PER_CENT;
		// This makes the method the inverse of convertVolumeToOutput within [1, 100]. 100 %
		// corresponds to about 3.52 dB and 1 % to about -36.5 dB.
		result /= AudioMockUtils.LINEAR_RESCALING_FACTOR;
		// Manage to have a value fulfilled between VOLUME_MIN and VOLUME_MAX percentage
		if (result <= AudioMockUtils.VOLUME_MIN) {
			result = AudioMockUtils.VOLUME_MIN;
		} else if (result >= AudioMockUtils.VOLUME_MAX) {
			result = AudioMockUtils.VOLUME_MAX;
		}
		// A NaN input fails both comparisons and is returned unclamped.
		return result;
	}

	/**
	 * Converts a volume percentage to the corresponding output in dB.
	 * 
	 * @param sourceVolumePercentage
	 *            percentage of the desired volume (clamped between 1% and 100%)
	 * @return the value in dB of the equivalent of the sourceVolumePercentage
	 */
	public static double convertVolumeToOutput(final double sourceVolumePercentage) {
		double volume = sourceVolumePercentage;

		if (volume <= AudioMockUtils.VOLUME_MIN) {
			volume = AudioMockUtils.VOLUME_MIN;
		} else if (volume >= AudioMockUtils.VOLUME_MAX) {
			volume = AudioMockUtils.VOLUME_MAX;
		}
		// For example, 100 % gives 1.5 * 100 * 1.0 / 100 = 1.5, which is about 3.52 dB. Dividing
		// by VOLUME_MAX cancels the factor 100 applied by dbToGain.
		final double valueReference = (AudioMockUtils.LINEAR_RESCALING_FACTOR * volume
				* AudioMockUtils.LOW_DB_GAIN_1_PER_CENT) / AudioMockUtils.VOLUME_MAX;
		return AudioMockUtils.gainToDb(valueReference);
	}

	/**
	 * Converts dB to Gain.
	 * 
	 * @param db
	 *            The dB to convert
	 * @return The gain in a percentage
	 */
	public static double dbToGain(final double db) {
		return AudioMockUtils.VOLUME_MAX * Math.pow(AudioMockUtils.LOG_10_POWER_VALUE,
				db / AudioMockUtils.DECIBEL_CONSTANT_INCREASE_RATIO);
	}

	/**
	 * Converts Gain to dB.
	 * 
	 * @param percentage
	 *            The gain to convert
	 * @return The percentage in dB
	 */
	public static double gainToDb(final double percentage) {
		// No factor of 100 is removed here, so gainToDb(1) is 0 dB. A zero input gives negative
		// infinity and a negative one gives NaN.
		return AudioMockUtils.DECIBEL_CONSTANT_INCREASE_RATIO * Math.log10(percentage);
	}
}
