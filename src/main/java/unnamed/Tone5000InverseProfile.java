/*
 * Signal settings for a 5000 Hz tone with the right channel first and an 8000 Hz sample rate, plus
 * six command pairs of full-scale high, low and zero. Each call returns new arrays.
 */
package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * 这是Tone5000Inverse的参数
 */
public final class Tone5000InverseProfile implements SignalParameters {
	private static final short SIGNAL_HIGH = Short.MAX_VALUE;
	private static final short SIGNAL_LOW = Short.MIN_VALUE;
	
	@Override
	public final int[] getFrequencies() {
		return new int[] { 5000 };
	}

	@Override
	public final int[] getPowerChannels() {
		return new int[] { 
			AudioUtils.CHANNEL_RIGHT, 
			AudioUtils.CHANNEL_LEFT
		};
	}

	@Override
	public final int[] getSampleRates() {
		return new int[] { 8000 };
	}

	@Override
	public final short[][] getCommandSignals() {
		// Rows 0–3 match Tone5000Profile, while rows 4 and 5 put low then high in the first
		// element, the reverse of that profile.
		short[][] result = new short[6][2];
		
		result[0] = new short[] {
			SIGNAL_LOW, 
			SIGNAL_HIGH
		};

		result[1] = new short[] {
			SIGNAL_HIGH, 
			SIGNAL_LOW
		};
		
		result[2] = new short[] { 
			0, 
			SIGNAL_HIGH
		};
		
		result[3] = new short[] { 
			0, 
			SIGNAL_LOW
		};
		
		result[4] = new short[] { 
			SIGNAL_LOW, 
			0
		};
				
		result[5] = new short[] { 
			SIGNAL_HIGH, 
			0
		};
		
		return result;
	}
}
