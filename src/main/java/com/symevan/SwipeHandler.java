/*
 * Drives an audio-jack card reader from a phone. It powers the reader by playing a tone on one
 * stereo channel through PlaybackTrack, sends command signals on the other channel through an
 * AudioRecorder run by AudioWriteTask, and captures input through a RecordingChannel run by
 * RecordingTask. Connection state changes only through handleConnect and handleDisconnect, and
 * most operations return early while disconnected. powerOn checks the readable and writable flags
 * held in DeviceConfig; when they are missing, it fetches remote config and runs test() to search
 * parameter combinations, then calls startDevice. onDestroy saves the chosen parameters and
 * unregisters the receiver, so it must be the last call.
 */
package com.symevan;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import unnamed.AudioRecorder;
import unnamed.AudioWriteTask;
import unnamed.CommandCodes;
import unnamed.DeviceConfig;
import unnamed.HeadsetPlugReceiver;
import unnamed.MemoryCleanerThread;
import unnamed.PlaybackTask;
import unnamed.PlaybackTrack;
import unnamed.RecordingChannel;
import unnamed.RecordingTask;
import unnamed.SignalParameterSource;
import unnamed.SignalParameters;

public final class SwipeHandler {
	/**
	 * Built with this handler and registered in the constructor for headset plug broadcasts; only
	 * onDestroy unregisters it.
	 */
	private HeadsetPlugReceiver headsetReceiver;
	
	/**
	 * AudioUtils sets up this stream on connect and start, and resets it on disconnect.
	 */
	public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private Context context;
	/**
	 * Raw list of SwipeListener, walked with an iterator on every event, so a callback must not
	 * add or remove listeners while it is being notified.
	 */
	private List listeners = new ArrayList();
	public static final int MODE_MAG_CARD = 1;
	public static final int MODE_IC_CARD = 2;
	/**
	 * Only MODE_IC_CARD changes other state: it clears readonly.
	 */
	private int mode = MODE_MAG_CARD;
	/**
	 * Set by handleConnect and cleared by handleDisconnect; startDevice, writeCipherCode and test
	 * do nothing or fail while it is false.
	 */
	private boolean connected = false;
	/**
	 * True from a successful startDevice until stopDevice has released everything.
	 */
	private boolean poweredOn = false;
	/**
	 * Volatile because powerOff may set it while another thread spins in startDevice, test or the
	 * wait helpers; each of those loops checks it so it can stop early.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * When true, powerOn needs only the readable flag, and test skips write probing once reads
	 * succeed.
	 */
	private boolean readonly = false;
	/**
	 * The command-signal writer; it is null when the device was started non-writable, which makes
	 * writeCipherCode return without writing.
	 */
	private AudioRecorder recorder;
	private PlaybackTrack player;
	private DeviceConfig config;
	/**
	 * The current recording session; stopDevice waits for its finished flag before releasing its
	 * recorder and sink.
	 */
	private RecordingChannel session;
	
	/**
	 * connected starts false, so nothing can start until handleConnect runs.
	 */
	public SwipeHandler(Context context) {
		this.context = context;
		this.config = new DeviceConfig(context);

		headsetReceiver = new HeadsetPlugReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
		this.context.registerReceiver(headsetReceiver, filter);
		AudioUtils.init(this.context);
	}
	
	public final void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	} 

	public final void removeSwipeListener(SwipeListener listener) {
		listeners.remove(listener);
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Values other than 1 and 2 throw. Choosing IC card clears readonly, so the next powerOn also
	 * requires the writable flag.
	 */
	public final void setMode(int mode) {
		if (mode != MODE_MAG_CARD && mode != MODE_IC_CARD) {
			throw new IllegalArgumentException("The mode must be SwipeHandler.MODE_MAG_CARD or SwipeHandler.MODE_IC_CARD");
        }
		this.mode = mode;
		if (mode == MODE_IC_CARD) setReadonly(false); //ic card need to support full mode
	}
	
	public final boolean isReadonly() {
		return readonly;
	}
	
	public final void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	/**
	 * Only reports stored state: true when powered on and the readable flag is set. It does not
	 * probe the reader.
	 */
	public final boolean detect() {
		if (isPowerOn() && isReadable()) return true;
		return false;
	}
	
	public final boolean isPowerOn() {
		return poweredOn;
	}
	
	/**
	 * Turns the device off, then makes sure a usable parameter set exists before starting.
	 * Example: with readonly false, readable true and writable false, it keeps the probed
	 * frequency, channel and rate, and takes only the profile's first signal pair.
	 */
	public final void powerOn() {
		// powerOff leaves stopRequested true, so it is cleared straight after.
		powerOff();
		this.stopRequested = false;
		if ((isReadonly() && !isReadable()) || (!isReadonly() && !isWritable())) {
			// The same check follows, so test runs only when the required flag is still missing
			// after this fetch.
			config.fetchRemoteConfig(context);
		}
		//test
		if ((isReadonly() && !isReadable()) || (!isReadonly() && !isWritable())) {
			test();
		}
		//power on
		if (isReadable()) {
			if (!isReadonly() && !isWritable()) {
				// Readable but not writable in full mode: keep the probed power settings and
				// replace only the signal pair.
				SignalParameters sp = SignalParameterSource.chooseProfile();
				//only change signal
				short[][] signals = sp.getCommandSignals();
				config.defaultCommandSignal = signals[0][0];
				config.otherCommandSignal = signals[0][1];
			}
		} else {
			// Nothing readable: every value comes from index 0 of the profile's arrays.
			SignalParameters sp = SignalParameterSource.chooseProfile();
			//fall back to the first default parameters
			config.powerFrequency = sp.getFrequencies()[0];
			config.powerChannel = sp.getPowerChannels()[0];
			short[][] signals = sp.getCommandSignals();
			config.defaultCommandSignal = signals[0][0];
			config.otherCommandSignal = signals[0][1];
			config.sampleRate = sp.getSampleRates()[0];
		}
		// A powerOff during the fetch or the test sets stopRequested, which cancels the start.
		if (!stopRequested) {
			startDevice(config.powerFrequency, config.powerChannel, !isReadonly(),
					    config.defaultCommandSignal, config.otherCommandSignal, 
					    config.sampleRate, config.filterSignal);
		}
	}
	
	/**
	 * Ignores saved and probed values except config.filterSignal, and starts writable with the
	 * profile's first entries.
	 */
	public final synchronized void powerOnWithDefaultEnvironment() {
        SignalParameters params = SignalParameterSource.chooseProfile();
        short[][] signals = params.getCommandSignals();
        int frequency = params.getFrequencies()[0];
        int channel = params.getPowerChannels()[0];
        int sampleRate = params.getSampleRates()[0];
        short defaultSignal = signals[0][0];
        short otherSignal = signals[0][1];
		startDevice(frequency, channel, true,
		defaultSignal, otherSignal, sampleRate, config.filterSignal);
	}
	
	/**
	 * Equal command signals mean no writer: the device starts read-only, as test does with its (0,
	 * 0) read probe.
	 */
	public final synchronized void powerOn(int frequency, int channel, short defaultCommandSignal, short otherCommandSignal, int sampleRate) {
		if (defaultCommandSignal == otherCommandSignal) {
			startDevice(frequency, channel, false,
			defaultCommandSignal, otherCommandSignal, sampleRate, config.filterSignal);
		} else {
			startDevice(frequency, channel, true,
			defaultCommandSignal, otherCommandSignal, sampleRate, config.filterSignal);
		}
	}
	
	/**
	 * Stops any running device, then, only when connected, stores the parameters in config so the
	 * getters and onDestroy see them. It creates the tone player on the chosen channel and, when
	 * writable, a writer on the opposite one. It starts recording, waits for the first chunk,
	 * starts playback, notifies onStarted and starts a MemoryCleanerThread. Example: CHANNEL_LEFT
	 * puts the tone on the left and the writer on the right; any other value puts the tone on the
	 * right.
	 */
	private synchronized void startDevice(int frequency, int channel, boolean writable,
										  short defaultCommandSignal, short otherCommandSignal, 
										  int sampleRate, short filterSignal) {
		// Cleared so that an earlier powerOff does not cut short the chunk wait below.
		stopRequested = false;
		//启动设备前先停止设备
        stopDevice();
		// While disconnected it returns here, leaving poweredOn false.
		if (!isConnected() || isPowerOn()) return;
		//启动设备
		poweredOn = true;
		config.powerFrequency = frequency;
		config.powerChannel = channel;
		config.defaultCommandSignal = defaultCommandSignal;
		config.otherCommandSignal = otherCommandSignal;
		config.sampleRate = sampleRate;
		config.filterSignal = filterSignal;
		
		AudioManager manager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
		// Speakerphone is turned off before the stream is set up.
		if (manager.isSpeakerphoneOn()) manager.setSpeakerphoneOn(false);
		AudioUtils.setUpStream(context, STREAM_TYPE);
		
		if (channel == AudioUtils.CHANNEL_LEFT) {
			player = new PlaybackTrack(frequency, 44100, AudioUtils.CHANNEL_LEFT);
			recorder = writable 
					 ? new AudioRecorder(1320, 44100, AudioUtils.CHANNEL_RIGHT, defaultCommandSignal, otherCommandSignal)
					 : null;
		} else {
			player = new PlaybackTrack(frequency, 44100, AudioUtils.CHANNEL_RIGHT);
			recorder = writable 
					 ? new AudioRecorder(1320, 44100, AudioUtils.CHANNEL_LEFT, defaultCommandSignal, otherCommandSignal)
					 : null;
		}
		session = new RecordingChannel(this, sampleRate, filterSignal, "0", 6);
		
		// The flags are set before the thread starts, so stopDevice will see running and wait for
		// finished.
		if (!session.running) {
			session.running = true;
			session.finished = false;
			session.chunkReady = false;
			new Thread(new RecordingTask(session)).start();
		}
		// Waits 50 ms by default and 1000 ms for the listed manufacturers or SDK 14 and above; for
		// example, an SDK 16 device waits 1000 ms.
		int timeout = 50;
		String buildBrand = DeviceUtils.getManufacturer();
		int buildVersion = DeviceUtils.getSDKVersion();
		boolean needSync = "samsung".equalsIgnoreCase(buildBrand) || "coolpad".equalsIgnoreCase(buildBrand) || "yulong".equalsIgnoreCase(buildBrand) || "lenovo".equalsIgnoreCase(buildBrand);
		if (needSync || buildVersion >= 14) {
			timeout = 1000;
		}
		// Spins without sleeping until the first chunk arrives, a stop is requested or the timeout
		// passes, so recording is already running when playback starts.
		long start = System.currentTimeMillis();
		//wait until the recording delivers its first chunk or the timeout passes
		while(session != null && !session.chunkReady && !stopRequested) {
			long now = System.currentTimeMillis();
			if ((now - start) >= timeout) break;
		}
		if (player != null && !player.running) {
			player.running = true;
			player.finished = false;
			new Thread(new PlaybackTask(player)).start();
		}
		
		// Listeners run synchronously on the calling thread while the lock is held.
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			((SwipeListener) iterator.next()).onStarted(new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is started!"));
		}
		new MemoryCleanerThread(this, player).start();
	}
	
	/**
	 * Sets stopRequested before tearing down so that any spin loop in progress exits. The flag
	 * stays true until the next start, test or powerOn.
	 */
	public final synchronized void powerOff() {
		stopRequested = true;
		stopDevice();
	}
	
	/**
	 * Does nothing when not powered. Tears down the session, then the writer, then the player. For
	 * each it clears running, spins until the worker sets finished, then releases the underlying
	 * object, catching exceptions so the later steps still run.
	 */
	private void stopDevice() {
		//停止设备前先检查设备是否已开启
        if (!poweredOn) return;
        
		if (session != null) {
			try {
				RecordingChannel temp = session;
				if (temp.running) {
					temp.running = false;
					// Blocks until the recording thread sets finished.
					while (!temp.finished) {
					}
				}
				
				try {
					if (temp.recorder != null) {
						temp.recorder.release();
					}
				} catch (Exception ex) {
				}
				temp.recorder = null;
				try {
					if (temp.dataSink != null) {
						temp.dataSink.close();
					}
				} catch (Exception ex) {
				}
				temp.dataSink = null;
			} catch (Exception e) {
			}
		}
		session = null;
		if (recorder != null) {
			try {
				AudioRecorder temp = recorder;
				if (temp.running) {
					temp.running = false;
					while (!temp.finished) {
					}
					// Pending buffers are dropped only when the writer was running.
					temp.pendingBuffers.clear();
				}
				try {
					if (temp.track != null) {
						temp.track.release();
					}
				} catch (Exception ex) {
				}
				temp.track = null;
			} catch (Exception e) {
			}
		}
		recorder = null;
		if (player != null) {
			try {
				PlaybackTrack temp = player;
				if (temp.running) {
					temp.running = false;
					while (!temp.finished) {
					}
				}
				try {
					if (temp.track != null) {
						temp.track.release();
					}
				} catch (Exception ex) {
				}
				temp.track = null;
			} catch (Exception e) {
			}
		}
		player = null;
        // Cleared only after all three parts are released, so isPowerOn stays true during
        // teardown.
        poweredOn = false;
       
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			((SwipeListener) iterator.next()).onStopped(new SwipeEvent(this, SwipeEvent.TYPE_STOPPED, "Desvice is stopped!"));
		}
	}
	
	public final boolean isConnected() {
		return connected;
	}
	
	/**
	 * Each listener gets its own event wrapping the same data string.
	 */
	public final void onReadData(String data) {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			((SwipeListener) iterator.next()).onReadData(new SwipeEvent(this, SwipeEvent.TYPE_READDATA, data));
		}
	}
	
	public final void onParseData(String data) {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			((SwipeListener) iterator.next()).onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data));
		}
	}
	
	/**
	 * Changes only the stored preferences; config.readable and config.writable in memory keep
	 * their values, and onDestroy writes them back over these.
	 */
	public final void clearEnvironment() {
		SharedPreferences.Editor editor = config.preferences.edit();
		editor.putBoolean("readable", false);
		editor.putBoolean("writable", false);
		editor.commit();
	}
	
	public final boolean isReadable() {
		return config.readable;
	}
	
	public final void setReadable(boolean readable) {
		config.readable = readable;
	}

	public final boolean isWritable() {
		return config.writable;
	}

	public final void setWritable(boolean writable) {
		config.writable = writable;
	}
	
	public final int getPowerFrequency() {
		return config.powerFrequency;
	}

	public final int getPowerChannel() {
		return config.powerChannel;
	}

	public final short getDefaultCommandSignal() {
		return config.defaultCommandSignal;
	}

	public final short getOtherCommandSignal() {
		return config.otherCommandSignal;
	}

	public final int getSampleRate() {
		return config.sampleRate;
	}
	
	public final short getFilterSignal() {
		return config.filterSignal;
	}
	
	public final boolean isDownloadEnvironment() {
		return config.downloadEnvironment;
	}
	
	public final void setDownloadEnvironment(boolean isDownloadEnvironment) {
		config.downloadEnvironment = isDownloadEnvironment;
	}
	
	public final boolean isUploadEnvironment() {
		return config.uploadEnvironment;
	}
	
	public final void setUploadEnvironment(boolean isUploadEnvironment) {
		config.uploadEnvironment = isUploadEnvironment;
	}
	
	public final String getReaderVersion() {
		return config.readerVersion;
	}
	
	public final void setReaderVersion(String readerVersion) {
		config.readerVersion = readerVersion;
	}

	/**
	 * Checks the input before the connection, so bad input throws even when disconnected. It
	 * silently returns when disconnected, off or non-writable. On first use it starts the writer
	 * thread and waits before writing the trimmed code.
	 */
	public final void writeCipherCode(String cipherCode) {
		if (cipherCode == null || "".equals(cipherCode)) throw new IllegalArgumentException("The cipher code must be not null.");
		// The prefix is matched against the lowercased input, so only a lowercase constant can
		// match.
		if (cipherCode.toLowerCase().startsWith(CommandCodes.commandDUKPTKey)) {
			// A DUKPT command must be exactly 83 characters long and end in "00 00 00".
			if (cipherCode.length() != 83) {
				throw new IllegalArgumentException("The BDK must be 32 digits. the KSN must be 20 digits. e.g. BDK=\"aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd\" KSN=\"11 22 33 44 55 66 77 00 00 00\"");
			}
			if (!cipherCode.endsWith("00 00 00")) {
				throw new IllegalArgumentException("The last 6 digits of KSN must be 0. e.g. KSN=\"11 22 33 44 55 66 77 00 00 00\"");
			}
		}
		
		if (!isConnected() || !isPowerOn()) return;
		if (recorder == null) return;
		if (!recorder.running) {
			recorder.running = true;
			recorder.finished = false;
			new Thread(new AudioWriteTask(recorder)).start();
			// Powered and connected here, so this usually waits the full 2000 ms.
			waitForPowerSettle();
		}
		recorder.writeCipher(cipherCode.trim());
	}
	
	public final boolean testDevice() {
		return test();
	}
	
	/**
	 * Powers off, then tries each sample rate, frequency and channel from the profile. The read
	 * probe starts without a writer, using signals (0, 0) and filter 2800, waits up to 2 s for
	 * readable, and retries once. When reads work in full mode, it tries each signal pair, sending
	 * the version command and waiting up to 5 s for writable, with one retry. The first success
	 * returns true and leaves config holding those values. If every combination fails, or an
	 * exception is thrown, it uses the fixed fallbacks for the device names below.
	 */
	public final boolean test() {
		//test signals
		if (!isConnected()) return false;
		if (isPowerOn()) powerOff();
		stopRequested = false;
		
		try {
			int[] sampleRates = SignalParameterSource.chooseProfile().getSampleRates();
			int[] frequencies = SignalParameterSource.chooseProfile().getFrequencies();
			int[] channels = SignalParameterSource.chooseProfile().getPowerChannels();
			
			waitForPowerSettle();
			for (int i = 0; i < sampleRates.length; i++) {
				for (int j = 0; j < frequencies.length; j++) {
					channelLoop:
					for (int k = 0; k < channels.length; k++) {
						if (!isConnected()) {
                            setReadable(false);
                            setWritable(false);
                            return false;
                        }
						// Once a stop is requested, the remaining combinations are skipped one by
						// one without probing.
						if (!isConnected() || stopRequested) continue;
						SignalParameters parameters = SignalParameterSource.chooseProfile();
						short[][] signals = parameters.getCommandSignals();
						
						//测试当前信号参数能否读卡
						setReadable(false);
						setWritable(false);
						startDevice(frequencies[j], channels[k], false, (short)0, (short)0, sampleRates[i], (short)2800);
						waitForReadable();
						stopDevice();
						waitForPowerSettle();
						// The retry runs only when the first read probe failed while still
						// connected.
						if (!isReadable() && isConnected()) {
							//当前参数不能读卡，再试一次
							if (!stopRequested) {
								startDevice(frequencies[j], channels[k], false, (short)0, (short)0, sampleRates[i], (short)2800);
								waitForReadable();
								stopDevice();
							}
							if (!isReadable()) {
								//不能根据当前环境读卡，继续寻找下一个参数
								continue;
							}
						}
						// Reached only when readable, so write probing runs unless readonly is
						// set.
						if (!isReadonly() || !isReadable()) {
							//读写设备需要测试当前环境是否可以写信号
							for (int m = 0; m < signals.length; m++) {
								if (!isConnected() || stopRequested) {
									// Aborting moves on to the next channel; it does not return.
									continue channelLoop;
								}
								short defaultCommandSignal = signals[m][0];
								short otherCommandSignal = signals[m][1];
								//尝试用当前环境写卡
								startDevice(frequencies[j], channels[k], true, defaultCommandSignal, otherCommandSignal, sampleRates[i], (short)2800);
								
								writeCipherCode(CommandCodes.commandVersion);
								waitForWritable();
								if (!isWritable() && isConnected() && !stopRequested) {
									writeCipherCode(CommandCodes.commandVersion);
									waitForWritable();
								}
								stopDevice();
								//for HTC
								boolean isHTC = DeviceUtils.getManufacturer().equalsIgnoreCase("htc");
								// For this manufacturer and reader-version prefix, the first
								// pair's result is discarded and a pair is skipped: m goes from 0
								// to 1 here, the loop raises it to 2, and pair 2 is tried next.
								if (isHTC && getReaderVersion() != null && getReaderVersion().startsWith("iMixPay") && m == 0) {
									setWritable(false);
									m++;
								} else if (isWritable() && isReadable()) break;
							}//end for of signal pairs
							// Readable, but no pair proved writable: when a dedicated profile
							// exists, its first pair is taken and writable is set anyway.
							if (!isWritable() && isReadable() && SignalParameterSource.hasDedicatedProfile()) {
								//写信号测试失败时使用默认信号
								SignalParameters defaults = SignalParameterSource.chooseProfile();
								short[][] defaultSignals = defaults.getCommandSignals();
								config.defaultCommandSignal = defaultSignals[0][0];
								config.otherCommandSignal = defaultSignals[0][1];
								setWritable(true);
							}
							if (!isWritable() && !isReadable()) {
   								continue; //尝试不成功，继续寻找下一个环境
   						    }
						}
						//测试成功
						return true;
					} //end for of channels
				} //end for of frequencies
			} //end for of sampleRates
		} catch(Exception ex) {
			// a failed probe leaves the device off
			stopDevice();
		}
		// Devices matched by manufacturer or model name get the profile's first values and are
		// marked both readable and writable without a probe.
		String buildBrand = DeviceUtils.getManufacturer();
		String model = DeviceUtils.getModel();
		if ("coolpad".equalsIgnoreCase(buildBrand) 
				|| "yulong".equalsIgnoreCase(buildBrand) 
				|| model.toLowerCase().indexOf("coolpad") >= 0 
				|| model.toLowerCase().indexOf("yulong") >= 0) {
			SignalParameters parameters = SignalParameterSource.chooseProfile();
			config.powerFrequency = parameters.getFrequencies()[0];
			config.powerChannel = parameters.getPowerChannels()[0];
			short[][] signals = parameters.getCommandSignals();
			config.defaultCommandSignal = signals[0][0];
			config.otherCommandSignal = signals[0][1];
			config.sampleRate = parameters.getSampleRates()[0];
			setReadable(true);
			setWritable(true);
			return true;
		}
		// Two models that report an unknown manufacturer get fixed values instead.
		if ("unknown".equalsIgnoreCase(buildBrand) && ("B710".equalsIgnoreCase(model) || "M707-W".equalsIgnoreCase(model))) {
			config.powerFrequency = 8000;
			config.powerChannel = AudioUtils.CHANNEL_RIGHT;
			config.defaultCommandSignal = 32767;
			config.otherCommandSignal = -32768;
			config.sampleRate = 8000;
			setReadable(true);
			setWritable(true);
			return true;
		}
		return false;
	}
	
	//busy-waits for up to two seconds while the device stays connected and powered on
	private void waitForPowerSettle() {
		long start = System.currentTimeMillis();
		while (isConnected() && isPowerOn()) {
			long now = System.currentTimeMillis();
			if ((now - start) >= 2000) return;
        }
	}
	
	/**
	 * Spins until readable, disconnect, power-off, a stop request or 2000 ms.
	 */
	private void waitForReadable() {
		long start = System.currentTimeMillis();
		while (!isReadable() && isConnected() && isPowerOn() && !stopRequested) {
			long now = System.currentTimeMillis();
			if ((now - start) >= 2000) return;
        }
	}
	
	/**
	 * Same as waitForReadable, for the writable flag with a 5000 ms limit.
	 */
	private void waitForWritable() {
		long start = System.currentTimeMillis();
		while (!isWritable() && isConnected() && isPowerOn() && !stopRequested) {
			long now = System.currentTimeMillis();
			if ((now - start) >= 5000) return;
        }
	}
	
	/**
	 * Stores the current parameters and flags in preferences, then posts them remotely only when
	 * config.uploadEnvironment and writable are both set. Call once: the receiver is unregistered
	 * here.
	 */
	public final void onDestroy() {
		// Turned off first, so no running device is left holding the audio.
		powerOff();
		AudioUtils.release(context);
		//save the settings
		SharedPreferences.Editor editor = config.preferences.edit();
		editor.putInt("powerfrequency", config.powerFrequency);
		editor.putInt("powerchannel", config.powerChannel);
		// The short signals widen to int for storage.
		editor.putInt("defaultcommandsignal", config.defaultCommandSignal);
		editor.putInt("othercommandsignal", config.otherCommandSignal);
		editor.putInt("samplerate", config.sampleRate);
		editor.putInt("filtersignal", config.filterSignal);
		editor.putBoolean("readable", config.readable);
		editor.putBoolean("writable", config.writable);
		editor.commit();
		//upload the configurations
		if (config.uploadEnvironment && config.writable) {
			List params = config.buildParams("senv");
			params.add(new BasicNameValuePair("powerFreq", Integer.toString(config.powerFrequency)));
			params.add(new BasicNameValuePair("powerChannel", Integer.toString(config.powerChannel)));
			params.add(new BasicNameValuePair("defaultSignal", Short.toString(config.defaultCommandSignal)));
			params.add(new BasicNameValuePair("otherSignal", Short.toString(config.otherCommandSignal)));
			params.add(new BasicNameValuePair("sampleRate", Integer.toString(config.sampleRate)));
			config.postRequest(params);
		}
		context.unregisterReceiver(headsetReceiver);
	}
	
	/**
	 * Runs without checking earlier state, so repeated calls repeat onDisconnected. Powering off
	 * here sends onStopped before onDisconnected when the device was running.
	 */
	public static void handleDisconnect(SwipeHandler s) {
		AudioUtils.resetStream(s.context, STREAM_TYPE);
		s.powerOff();
        AudioUtils.release(s.context);
        s.connected = false;
       
		Iterator iterator = s.listeners.iterator();
		while(iterator.hasNext()) {
			((SwipeListener) iterator.next()).onDisconnected(new SwipeEvent(s, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
		}
	}
	
	/**
	 * Repeated connects while already connected are ignored, so onConnected fires once per
	 * connection.
	 */
	public static void handleConnect(SwipeHandler s) {
		if (!s.connected) {
			s.connected = true;
			
			AudioManager manager = (AudioManager) s.context.getSystemService(Context.AUDIO_SERVICE);
			if (manager.isSpeakerphoneOn()) {
				manager.setSpeakerphoneOn(false);
			}
			AudioUtils.setUpStream(s.context, STREAM_TYPE);
			
			Iterator iterator = s.listeners.iterator();
			while(iterator.hasNext()) {
				((SwipeListener) iterator.next()).onConnected(new SwipeEvent(s, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
			}
		}
	}
}
