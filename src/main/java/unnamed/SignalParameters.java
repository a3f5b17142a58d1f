package unnamed;

/**
 * Audio signal parameters of a device profile.
 */
public interface SignalParameters {
    /**
     * @return power tone frequencies in Hz
     */
    int[] getFrequencies();

    /**
     * @return channels for the power tone in order, as
     * {@code AudioUtils} channel constants
     */
    int[] getPowerChannels();

    /**
     * @return recording sample rates in Hz
     */
    int[] getSampleRates();

    /**
     * @return command signal pairs; each entry holds the default
     * and the other command signal
     */
    short[][] getCommandSignals();
}
