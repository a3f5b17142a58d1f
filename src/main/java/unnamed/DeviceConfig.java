/*
 * Gathers the settings for the audio reader link: device identity from DeviceUtils, plus power
 * frequency, channel, command signals, sample rate and filter level from the "symevan" shared
 * preferences. Missing preferences fall back to the first values of the chosen signal profile.
 * When neither the readable nor the writable flag is stored, the constructor calls
 * fetchRemoteConfig, which goes through buildParams and postRequest and overwrites the fields from
 * the JSON reply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevan.utils.DeviceUtils;
import com.symevan.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 这是设备配置类
 */
public final class DeviceConfig {
	public SharedPreferences preferences = null;
	/**
	 * The default server address and port, used only when the preferences hold no "host" or
	 * "port".
	 */
	private String host = "203.0.113.10";
	private int port = 443;
	private String deviceId = null;
	private String model = null;
	private String manufacturer = null;
	private String releaseVersion = null;
	public String readerVersion = null;
	public int powerFrequency = 0;
	public int powerChannel = 0;
	public short defaultCommandSignal = 0;
	public short otherCommandSignal = 0;
	public int sampleRate = 0;
	public short filterSignal = 2800;
	/**
	 * These are volatile, so a change made on one thread is seen by other threads that read these
	 * flags.
	 */
	public volatile boolean readable = false;
	public volatile boolean writable = false;
	public boolean downloadEnvironment = false;
	public boolean uploadEnvironment = false;

	public DeviceConfig(Context context) {
		this.deviceId = DeviceUtils.getDeviceId(context);
		this.model = DeviceUtils.getModel();
		this.manufacturer = DeviceUtils.getManufacturer();
		this.releaseVersion = DeviceUtils.getReleaseVersion();
		this.preferences = context.getSharedPreferences("symevan", Context.MODE_PRIVATE);
		this.host = preferences.getString("host", this.host);
		this.port = preferences.getInt("port", this.port);
		
		this.powerFrequency = preferences.getInt("powerfrequency", 2330);
		// Each default comes from a fresh call to chooseProfile: element 0 of its power channels
		// and sample rates, and row 0 of its command signals. With Tone5000Profile that gives the
		// left channel, 8000 Hz, and signals -32768 and 32767.
		this.powerChannel = preferences.getInt("powerchannel", SignalParameterSource.chooseProfile().getPowerChannels()[0]);
		
		final short[][] defaultSignals = SignalParameterSource.chooseProfile().getCommandSignals();
		// The value is stored as an int and narrowed to short, so a stored value outside
		// -32768..32767 wraps.
		this.defaultCommandSignal = (short)preferences.getInt("defaultcommandsignal", defaultSignals[0][0]);
		this.otherCommandSignal = (short)preferences.getInt("othercommandsignal", defaultSignals[0][1]);
		
		this.sampleRate = preferences.getInt("samplerate", SignalParameterSource.chooseProfile().getSampleRates()[0]);
		this.filterSignal = (short) preferences.getInt("filtersignal", 2800);
		
		this.readable = preferences.getBoolean("readable", false);
		this.writable = preferences.getBoolean("writable", false);
		
		// Remote settings are requested only when both flags are false.
		if ((!this.writable) && (!this.readable)) {
		  fetchRemoteConfig(context);
		}
	} 
	
	public final void fetchRemoteConfig(Context context) {
		// The method does no work unless downloadEnvironment is true, the network is available and
		// the server sends non-blank text.
		if (!this.downloadEnvironment) {
			return;
		}
		
		if (!NetUtils.isNetworkAvailable(context)) {
			return;
		}
		
		String deviceConfig = postRequest(buildParams("genv"));
		
		if ((deviceConfig == null) || ("".equals(deviceConfig.trim()))) {
			return;
		}
	    
		try {
			JSONObject deviceInfo = new JSONObject(deviceConfig);
			// A missing key throws part way through. If only "sampleRate" is absent, the
			// frequency, the channel, both signals and writable have already changed, while
			// sampleRate and readable keep their old values.
			this.powerFrequency = deviceInfo.getInt("powerFreq");
			this.powerChannel = deviceInfo.getInt("channel");
			this.defaultCommandSignal = (short)deviceInfo.getInt("defaultSignal");
			this.otherCommandSignal = (short)deviceInfo.getInt("otherSignal");
			
			// writable is true only when the two command signals differ, such as 32767 and -32768,
			// and false when both are 0.
			this.writable = (this.defaultCommandSignal != this.otherCommandSignal);
			this.sampleRate = deviceInfo.getInt("sampleRate");
			
			// readable is set only after every key has parsed. The values stay in fields only;
			// nothing here writes them back to the preferences.
			this.readable = true;
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the reply text, or null when host is null or empty or the request throws.
	 */
	public String postRequest(List params) {
		try {
			if ((this.host == null) || ("".equals(this.host))) {
				return null;
			}
			
			return NetUtils.getString("https", this.host, this.port, 
					"/swipeapi/common/envapi.jsp", params);
			
		} catch (Exception e) {
			
		}
		
		return null;
	}
	
	/**
	 * Builds five form pairs: the request type and the four device-identity fields read in the
	 * constructor.
	 */
	public List buildParams(String type) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("mobileId", this.deviceId));
		params.add(new BasicNameValuePair("model", this.model));
		params.add(new BasicNameValuePair("manufacturer", this.manufacturer));
		params.add(new BasicNameValuePair("releaseVersion", this.releaseVersion));
		
		return params;
	}
}
