/*
 * Holds reader command strings written as space-separated two-digit hex bytes, from two bytes such
 * as "01 01" up to ten for commandICRandom. The fields are public, static and not final, so any
 * code can replace a value at run time, and every later reader sees the change.
 */
package unnamed;

/**
 * 这是命令代码类
 */
public final class CommandCodes {
	public static String commandVersion = "01 01";
	public static String commandGetSN = "01 06";
	public static String commandLock = "01 05";
	public static String commandDESKey = "11 02";
	public static String commandDUKPTKey = "1b 02";
	public static String commandSN = "11 06";
	public static String commandPlaintext = "01 02";
	public static String command3DES = "01 03";
	public static String commandDUKPT = "01 04";
	
	public static String commandGetData = "02 07 05";
	public static String commandTrack1 = "02 08 01";
	public static String commandTrack2 = "02 08 02";
	public static String commandTrackBoth = "02 08 03";
	
	public static String commandICReset = "03 07 00 00";
	public static String commandICOff = "03 07 01 00";
	
	public static String commandICRandom = "09 07 03 00 05 00 84 00 00 08";
}
