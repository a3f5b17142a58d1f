/*
 * Maps the device's manufacturer and model, read through DeviceUtils, to one of eleven
 * SignalParameters instances held in static fields. chooseProfile tests names in a fixed order,
 * returns the first match and otherwise returns the fallback. hasDedicatedProfile tests the same
 * conditions, so it is true exactly when chooseProfile would not return the fallback. Both methods
 * read the device strings again on each call and keep no other state.
 */
package unnamed;

import com.symevan.utils.DeviceUtils;

public final class SignalParameterSource {

    /**
     * Each profile is created once when the class loads, and the same instance is returned on
     * every matching call. The profile classes build new arrays in each getter, so callers do not
     * see each other's changes to a result.
     */
    private static SignalParameters motorolaProfile = new SingleRateRightFirstProfile();

    private static SignalParameters samsungProfile = new Rate10kLeftFirstProfile();

    private static SignalParameters htcProfile = new Tone5000DualProfile();

    private static SignalParameters xiaomiProfile = new DualRateLeftFirstProfile();

    private static SignalParameters sonyEricssonProfile = new SingleRateLeftFirstAltProfile();

    private static SignalParameters meizuProfile = new DualRateRightFirstProfile();

    private static SignalParameters coolpadProfile = new Tone8000Profile();

    private static SignalParameters kTouchProfile = new ToneInverseProfile();

    private static SignalParameters lenovoProfile = new Tone5000InverseProfile();

    private static SignalParameters philipsProfile = new SingleRateLeftFirstProfile();
    /**
     * Returned for any device that no test in chooseProfile matches.
     */
    private static SignalParameters fallbackProfile = new Tone5000Profile();


    /**
     * Checks whether the device's manufacturer or model is one of those
     * with a dedicated profile.
     *
     * @return {@code true} if the device is a known one.
     */
    public static boolean hasDedicatedProfile() {

        final String manufacturer = DeviceUtils.getManufacturer();
        final String model = DeviceUtils.getModel();

        // equalsIgnoreCase ignores case, and the model is lowercased before its substring tests,
        // so a model "XCoolPad1" becomes "xcoolpad1" and matches "coolpad".
        return (("motorola".equalsIgnoreCase(manufacturer)) ||
                ("samsung".equalsIgnoreCase(manufacturer)) ||
                ("htc".equalsIgnoreCase(manufacturer)) ||
                ("xiaomi".equalsIgnoreCase(manufacturer)) ||
                ("sony ericsson".equalsIgnoreCase(manufacturer)) ||
                ("meizu".equalsIgnoreCase(manufacturer)) ||
                ("coolpad".equalsIgnoreCase(manufacturer)) || ("yulong".equalsIgnoreCase(manufacturer)) ||
                model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0 ||
                ("k-touch".equalsIgnoreCase(manufacturer)) || model.toLowerCase().indexOf("k-touch") >= 0 ||
                ("lenovo".equalsIgnoreCase(manufacturer)) ||
                ("philips".equalsIgnoreCase(manufacturer)));
    }

    /**
     * Chooses a signal profile for this device by manufacturer and model.
     *
     * @return the matching profile, or the fallback profile for unknown devices.
     */
    public static SignalParameters chooseProfile() {
        final String manufacturer = DeviceUtils.getManufacturer();
        final String model = DeviceUtils.getModel();

        // Branch order matters only when a device passes two tests. For example, a device with
        // manufacturer "motorola" whose model contains "k-touch" gets motorolaProfile, because the
        // earlier branch returns first.
        if ("motorola".equalsIgnoreCase(manufacturer)) {
            return motorolaProfile;
        }
        if ("samsung".equalsIgnoreCase(manufacturer)) {
            return samsungProfile;
        }
        if ("htc".equalsIgnoreCase(manufacturer)) {
            return htcProfile;
        }
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return xiaomiProfile;
        }
        if ("sony ericsson".equalsIgnoreCase(manufacturer)) {
            return sonyEricssonProfile;
        }
        if ("meizu".equalsIgnoreCase(manufacturer)) {
            return meizuProfile;
        }
        // Coolpad and yulong share one profile; either name as the manufacturer, or anywhere in
        // the lowercased model, selects it.
        if ("coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) ||
                model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0) {
            return coolpadProfile;
        }
        // contains here and indexOf >= 0 in hasDedicatedProfile test the same condition.
        if ("k-touch".equalsIgnoreCase(manufacturer) || model.toLowerCase().contains("k-touch")) {
            return kTouchProfile;
        }
        if ("lenovo".equalsIgnoreCase(manufacturer)) {
            return lenovoProfile;
        }
        if ("philips".equalsIgnoreCase(manufacturer)) {
            return philipsProfile;
        }

        // All unknown devices share this one Tone5000Profile instance.
        return fallbackProfile;
    }
}
