/*
 * Callbacks SwipeHandler invokes synchronously for connection, power and data events.
 */
package com.symevan;

public interface SwipeListener {
	void onDisconnected(SwipeEvent e);
	void onConnected(SwipeEvent e);
	void onStarted(SwipeEvent e);
	void onStopped(SwipeEvent e);
	void onReadData(SwipeEvent e);
	void onParseData(SwipeEvent e);
}
