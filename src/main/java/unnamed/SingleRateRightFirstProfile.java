package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * Same frequencies as the single-rate left-first profiles. Only the channel order and the order of
 * the command signal pairs differ.
 */
public final class SingleRateRightFirstProfile implements SignalParameters {
    @Override
    public final int[] getFrequencies() {
        return new int[]{
            5000
        };
    }

    @Override
    public final int[] getPowerChannels() {
        return new int[]{
            AudioUtils.CHANNEL_RIGHT,
            AudioUtils.CHANNEL_LEFT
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
            {0, Short.MAX_VALUE},
            {0, Short.MIN_VALUE},
            {Short.MIN_VALUE, Short.MAX_VALUE},
            {Short.MAX_VALUE, Short.MIN_VALUE},
            {Short.MAX_VALUE, 0},
            {Short.MIN_VALUE, 0}
        };
    }
}
