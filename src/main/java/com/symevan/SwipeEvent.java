package com.symevan;

import java.util.EventObject;

/**
 * An event that SwipeHandler passes to its SwipeListeners: its type and a value, the message or
 * the data read.
 */
public final class SwipeEvent extends EventObject {
	/**
	 * getType returns whatever int the constructor was given, and nothing checks it against these.
	 */
	public static final int TYPE_CONNECTED = 1;
	public static final int TYPE_DISCONNECTED = 2;
	public static final int TYPE_STARTED = 3;
	public static final int TYPE_READDATA = 4;
	public static final int TYPE_PARSEDATA = 5;
	public static final int TYPE_STOPPED = 6;
	private final int type;
	private final String value;

	public SwipeEvent(Object source, int type, String value) {
		super(source);
		this.type = type;
		// The value is not checked and may be null.
		this.value = value;
	}

	public final int getType() {
		return this.type;
	}

	public final String getValue() {
		return this.value;
	}
}
