package unnamed;

/**
 * 这是命令代码类
 */
public final class CommandCodes {
	public static String command0101 = "01 01";
	public static String command0106 = "01 06";
	public static String command0105 = "01 05";
	public static String command1102 = "11 02";
	public static String command1b02 = "1b 02";
	public static String command1106 = "11 06";
	public static String command0102 = "01 02";
	public static String command0103 = "01 03";
	public static String command0104 = "01 04";
	
	public static String command020705 = "02 07 05";
	public static String command020801 = "02 08 01";
	public static String command020802 = "02 08 02";
	public static String command020803 = "02 08 03";
	
	public static String command03070000 = "03 07 00 00";
	public static String command03070100 = "03 07 01 00";
	
	public static String command09070300050084000008 = "09 07 03 00 05 00 84 00 00 08";
}
