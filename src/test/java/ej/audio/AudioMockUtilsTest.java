/*
 * Checks AudioMockUtils' conversions against fixed values: volume per cent and output decibels
 * round-trip between 1 and 100, values outside that range clamp to its ends, and decibels map to
 * gain with 0 dB as 100 and -40 dB as 1.
 */
package ej.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AudioMockUtilsTest {

	private static final double DELTA = 1e-9;

	@Test
	void volumeAndOutputConversionsAreInverseWithinOneToHundredPerCent() {
		for (final double volume : new double[] { 1, 37.5, 100 }) {
			assertEquals(volume,
					AudioMockUtils.convertOutputToVolume(AudioMockUtils.convertVolumeToOutput(volume)), DELTA);
		}
		// Full volume maps to 20 × log10(1.5) ≈ 3.52 dB, and 0 dB maps back to 100 / 1.5 ≈ 66.67
		// per cent, so 0 dB lies below full volume.
		assertEquals(20 * Math.log10(1.5), AudioMockUtils.convertVolumeToOutput(100), DELTA);
		assertEquals(100 / 1.5, AudioMockUtils.convertOutputToVolume(0), DELTA);
	}

	@Test
	void conversionsClampOutsideOneToHundredPerCent() {
		assertEquals(100, AudioMockUtils.convertOutputToVolume(60), DELTA);
		assertEquals(1, AudioMockUtils.convertOutputToVolume(-80), DELTA);
		assertEquals(AudioMockUtils.convertVolumeToOutput(100), AudioMockUtils.convertVolumeToOutput(250), DELTA);
		assertEquals(AudioMockUtils.convertVolumeToOutput(1), AudioMockUtils.convertVolumeToOutput(0), DELTA);
	}

	@Test
	void dbAndGainConvertBothWays() {
		assertEquals(1, AudioMockUtils.dbToGain(-40), DELTA);
		assertEquals(100, AudioMockUtils.dbToGain(0), DELTA);
		assertEquals(0, AudioMockUtils.gainToDb(1), DELTA);
		assertEquals(40, AudioMockUtils.gainToDb(100), DELTA);
	}
}
