package unnamed;

/**
 * Audio signal parameters of a device profile.
 */
public interface SignalParameters {
    /**
     * @return rates in Hz used for signal generation
     */
    int[] getSampleRates();

    /**
     * @return output channels in order, as
     * {@code AudioUtils} channel constants
     */
    int[] getChannelOrder();

    /**
     * @return rates in Hz used for signal capture
     */
    int[] getCaptureRates();

    /**
     * @return waveform steps; each entry holds one sample pair,
     * one value per channel
     */
    short[][] getWaveform();
}
