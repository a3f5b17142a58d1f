package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * Shares its rates and channel order with SingleRateLeftFirstAltProfile. Only the command signal
 * order tells them apart, so an edit to one does not carry over.
 */
public final class SingleRateLeftFirstProfile implements SignalParameters {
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
            {Short.MAX_VALUE, Short.MIN_VALUE},
            {Short.MIN_VALUE, Short.MAX_VALUE},
            {0, Short.MIN_VALUE},
            {0, Short.MAX_VALUE},
            {Short.MIN_VALUE, 0},
            {Short.MAX_VALUE, 0}
        };
    }
}
