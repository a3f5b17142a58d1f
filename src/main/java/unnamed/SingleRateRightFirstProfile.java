package unnamed;

import com.symevan.utils.AudioUtils;

/**
 * Same rates as the single-rate left-first profiles. Only the channel order and the order of the
 * waveform steps differ.
 */
public final class SingleRateRightFirstProfile implements SignalParameters {
    @Override
    public final int[] getSampleRates() {
        return new int[]{
            5000
        };
    }

    @Override
    public final int[] getChannelOrder() {
        return new int[]{
            AudioUtils.CHANNEL_RIGHT,
            AudioUtils.CHANNEL_LEFT
        };
    }

    @Override
    public final int[] getCaptureRates() {
        return new int[]{
            8000
        };
    }

    @Override
    public final short[][] getWaveform() {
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
