package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * Matches DualRateLeftFirstProfile in channel order, sample rate and command signals. It lacks only
 * the second frequency, so a signal change in one is not seen by the other.
 */
public final class SingleRateLeftFirstAltProfile implements SignalParameters {
    @Override
    public final int[] getFrequencies() {
        return new int[]{
            5000
        };
    }

    @Override
    public final int[] getPowerChannels() {
        return new int[]{
            AudioUtils.CHANNEL_LEFT,
            AudioUtils.CHANNEL_RIGHT
        };
    }

    @Override
    public final int[] getSampleRates() {
        return new int[]{
            8000
        };
    }

    @Override
    public final short[][] getCommandSignals() {
        return new short[][]{
            {Short.MIN_VALUE, Short.MAX_VALUE},
            {Short.MAX_VALUE, Short.MIN_VALUE},
            {0, Short.MAX_VALUE},
            {0, Short.MIN_VALUE},
            {Short.MAX_VALUE, 0},
            {Short.MIN_VALUE, 0}
        };
    }
}
