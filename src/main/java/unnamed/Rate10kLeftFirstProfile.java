package unnamed;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

/**
 * Signal parameters with a single 10000 Hz frequency and the left channel first.
 * Sample rate is 11025 Hz on models whose name contains "9300",
 * 8000 Hz otherwise.
 */
public final class Rate10kLeftFirstProfile implements SignalParameters {
    @Override
    public final int[] getFrequencies() {
        return new int[]{
            10000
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
        // This is a substring match on the model name, so any model with these digits anywhere
        // gets 22050 / 2 = 11025 Hz capture instead of 8000 Hz.
        if (DeviceUtils.getModel().indexOf("9300") >= 0) {
            return new int[]{
                22050 / 2
            };
        }

        return new int[]{
            8000
        };
    }

    @Override
    public final short[][] getCommandSignals() {
        // Same signal order as SingleRateRightFirstProfile, although the channel order is the
        // opposite.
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
