/*
 * Signal settings for an 8000 Hz tone with the left channel first, 8000 Hz sampling, and just two
 * command pairs.
 */
package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * 这是Tone8000的参数
 */
public final class Tone8000Profile implements SignalParameters {
	private static final short SIGNAL_HIGH = Short.MAX_VALUE;
	private static final short SIGNAL_LOW = Short.MIN_VALUE;
	
	@Override
	public final int[] getFrequencies() {
		return new int[] { 8000 };
	}

	@Override
	public final int[] getPowerChannels() {
		return new int[] { AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT };
	}

	@Override
	public final int[] getSampleRates() {
		return new int[] { 8000 };
	}

	@Override
	public final short[][] getCommandSignals() {
		// Only rows 0 and 1 exist, high-low and low-high, so any index above 1 throws.
		short[][] result = new short[2][2];
		
		result[0] = new short[] { 
			SIGNAL_HIGH, 
			SIGNAL_LOW
		};
		
		result[1] = new short[] { 
			SIGNAL_LOW, 
			SIGNAL_HIGH
		};
		
		return result;
	}
}
