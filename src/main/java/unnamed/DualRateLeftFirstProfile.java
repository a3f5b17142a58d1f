/*
 * Supplies fixed signal settings for one device profile: two tone frequencies, left channel before
 * right, a single 8000 Hz sample rate and six command pairs. Each getter builds and returns a new
 * array.
 */
package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * Left-first counterpart of DualRateRightFirstProfile. It has the same two frequencies, 5000 and
 * 2330 Hz, but a different command signal order.
 */
public final class DualRateLeftFirstProfile implements SignalParameters {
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
        // This list is DualRateRightFirstProfile's list in reverse order, pair by pair.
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
