package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * Two frequencies, right channel first. Every getter builds a new array on each call, so a
 * caller may change a result without affecting later calls.
 */
public final class DualRateRightFirstProfile implements SignalParameters {
    @Override
    public final int[] getFrequencies() {
        return new int[]{
            5000,
            2330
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
            {Short.MIN_VALUE, 0},
            {Short.MAX_VALUE, 0},
            {0, Short.MIN_VALUE},
            {0, Short.MAX_VALUE},
            {Short.MAX_VALUE, Short.MIN_VALUE},
            {Short.MIN_VALUE, Short.MAX_VALUE}
        };
    }
}
