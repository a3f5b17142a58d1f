/*
 * Builds command strings for a card-reader device and sends them through
 * SwipeHandler.writeCipherCode. Each write method first checks that the handler exists and is
 * powered on, and returns false without sending otherwise. Mode and track setters map the public
 * int constants to fixed commands and reject other values. Key, serial and APDU writers append
 * their arguments as space-separated text. formatSN builds a padded serial with an XOR checksum.
 */
package com.symevan;

import unnamed.CommandCodes;

public final class Settings {
	/**
	 * TYPE_ values are for writeMode and TRACK_ values for writeReadMode; both sets use 1 to 3, so
	 * only the receiving method tells them apart.
	 */
	public static int TYPE_PLAINTEXT = 1;
	public static int TYPE_3DES = 2;
	public static int TYPE_DUKPT = 3;
	public static int TRACK_1 = 1;
	public static int TRACK_2 = 2;
	public static int TRACK_BOTH = 3;
	private SwipeHandler swipeHandler;

	public Settings(SwipeHandler swipeHandler) {
		this.swipeHandler = swipeHandler;
	}

	/**
	 * 获取固件版本
	 * @return
	 */
	public final boolean writeVersion() {
		if (!isDevicePowerOn()) return false;
		swipeHandler.writeCipherCode(CommandCodes.commandVersion);
		return true;
	}

	/**
	 * 获取序列号
	 * @return
	 */
	public final boolean writeGetSN() {
		if (!isDevicePowerOn()) return false;
		swipeHandler.writeCipherCode(CommandCodes.commandGetSN);
		return true;
	}

	/**
	 * 设置加密方式
	 * @param type
	 * @return
	 */
	public final boolean writeMode(int type) {
		if (!isDevicePowerOn()) return false;
		
		if (type == TYPE_PLAINTEXT) {
			swipeHandler.writeCipherCode(CommandCodes.commandPlaintext);
		} else if (type == TYPE_3DES) {
			swipeHandler.writeCipherCode(CommandCodes.command3DES);
		} else if (type == TYPE_DUKPT) {
			swipeHandler.writeCipherCode(CommandCodes.commandDUKPT);
		} else {
			// 超出可选择范围
			return false;
		}

		return true;
	}

	/**
	 * 设置磁道信息
	 * @param track
	 * @return
	 */
	public final boolean writeReadMode(int track) {
		if (!isDevicePowerOn()) return false;

		if (track == TRACK_1) {
			swipeHandler.writeCipherCode(CommandCodes.commandTrack1);
		} else if (track == TRACK_2) {
			swipeHandler.writeCipherCode(CommandCodes.commandTrack2);
		} else if (track == TRACK_BOTH) {
			swipeHandler.writeCipherCode(CommandCodes.commandTrackBoth);
		} else {
			// 超出可选择范围
			return false;
		}

		return true;
	}

	/**
	 * 写入DES密钥
	 * @param key
	 * @return
	 */
	public final boolean writeDESKey(String key) {
		if (!isDevicePowerOn()) return false;

		// The key is trimmed and joined with one space; a null key throws before anything is sent.
		swipeHandler.writeCipherCode(CommandCodes.commandDESKey + " " + key.trim());
		return true;
	}

	/**
	 * 写入DUKPT密钥
	 * @param key1
	 * @param key2
	 * @return
	 */
	public final boolean writeDUKPTKey(String key1, String key2) {
		if (!isDevicePowerOn()) return false;

		swipeHandler.writeCipherCode(CommandCodes.commandDUKPTKey + " " + key1.trim() + " " + key2.trim());
		return true;
	}

	/**
	 * 锁定端口
	 * @return
	 */
	public final boolean writeLock() {
		if (!isDevicePowerOn()) return false;

		swipeHandler.writeCipherCode(CommandCodes.commandLock);
		return true;
	}

	/**
	 * 设置序列号
	 * @param sn
	 * @return
	 */
	public final boolean writeSN(String sn) {
		if (!isDevicePowerOn()) return false;

		// Unlike the key writers, sn is appended without trimming.
		swipeHandler.writeCipherCode(CommandCodes.commandSN + " " + sn);
		return true;
	}
	
	/**
	 * 数据转序列号
	 * @param sn
	 * @return
	 */
	public final String formatSN(String sn) {
		// Expects hex digits; a non-hex pair throws NumberFormatException. Input longer than 26
		// characters is not padded, and only its first 26 characters enter the checksum.
		int length = sn.length();
		StringBuffer sBuffer = new StringBuffer(32);
		sBuffer.append(sn);
		// 不足26位以f补齐
		for (int i = 26 - length; i > 0; i --) {
			sBuffer.append("f");
		}
		// 校验和为各字节相异或
		int checksum = 0;
		// The first byte seeds the checksum, which gives the same result as XOR-ing every byte
		// into zero. Example: "12" padded with 24 f gives 0x12 and twelve 0xff; the 0xff bytes
		// cancel out, so the checksum is 0x12.
		for (int i = 0; i < 26; i = i + 2) {
			if (i == 0) {
				checksum = Integer.parseInt(sBuffer.substring(i, i + 2), 16);
			} else {
				checksum ^= Integer.parseInt(sBuffer.substring(i, i + 2), 16);
			}
		}
		// Keeps the checksum two hex digits wide, so 0x0a is written as "0a".
		if (checksum < 16) {
			sBuffer.append(0);
		}
		sBuffer.append(Integer.toHexString(checksum));
		sBuffer.append("0000");
		// Puts a space after every two characters, trailing one included; a 26-character input
		// yields 16 space-separated bytes.
		return sBuffer.toString().replaceAll("..", "$0 ");
	}

	/**
	 * 读卡
	 * @return
	 */
	public final boolean writeGetData() {
		if (!isDevicePowerOn()) return false;
		
		swipeHandler.writeCipherCode(CommandCodes.commandGetData);
		return true;
	}

	/**
	 * IC卡模块上电
	 * @return
	 */
	public final boolean writeICReset() {
		if (!isDevicePowerOn()) return false;

		swipeHandler.writeCipherCode(CommandCodes.commandICReset);
		return true;
	}
	
	/**
	 * IC卡随机数指令
	 * @return
	 */
	public final boolean writeICRandom() {
		if (!isDevicePowerOn()) return false;
		
		swipeHandler.writeCipherCode(CommandCodes.commandICRandom);
		return true;
	}

	/**
	 * IC卡模块掉电
	 * @return
	 */
	public final boolean writeICOff() {
		if (!isDevicePowerOn()) return false;

		swipeHandler.writeCipherCode(CommandCodes.commandICOff);
		return true;
	}

	/**
	 * 发送卡片APDU指令
	 * @param nCmd
	 * @return
	 */
	public final boolean writeAPDU(String nCmd) {
		// Uses label 0.
		return writeAPDU(0, nCmd);
	}

	/**
	 * 发送卡片APDU指令
	 * @param nLabel
	 * @param nCmd
	 * @return
	 */
	public final boolean writeAPDU(int nLabel, String nCmd) {
		if (!isDevicePowerOn()) return false;

		// 格式: 总长度 07 03 指令标记 指令长度 指令
		int nLen = (nCmd.trim().length() + 1) / 3;
		StringBuffer sBuffer = new StringBuffer();
		// The total length adds 4 for 07, 03, the label and the length byte. Example: "00 84 00 00
		// 08" with label 0 gives "09 07 03 00 05 00 84 00 00 08".
		sBuffer.append(toPaddedHex(nLen + 4));
		sBuffer.append(" 07 03 ");
		sBuffer.append(toPaddedHex(nLabel));
		sBuffer.append(" ").append(toPaddedHex(nLen));
		sBuffer.append(" ").append(nCmd.trim());
		swipeHandler.writeCipherCode(sBuffer.toString());
		return true;
	}
	
	/**
	 * 设备是否处于开机状态
	 * @return
	 */
	private boolean isDevicePowerOn() {
		// A null handler is treated as powered off.
		if (swipeHandler != null && swipeHandler.isPowerOn()) return true;
		return false;
	}
	
	/**
	 * 将数字转换为十六进制的格式的字符串 <br>
	 * 如果只有一位则补"0"
	 */
	private static String toPaddedHex(int inputNumber){
		String result = Integer.toHexString(inputNumber);
		
		// Only single digits are padded: 10 gives "0a", while 255 gives "ff" unchanged.
		if(result.length() == 1){
			return "0"+result;
		} else {
			return result;
		}
	}
}
