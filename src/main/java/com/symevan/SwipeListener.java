package com.symevan;

/**
 * Callbacks run on whichever thread raises the event, including the thread running powerOn or
 * test.
 */
public abstract interface SwipeListener {
	public abstract void onDisconnected(SwipeEvent e);
	public abstract void onConnected(SwipeEvent e);
	public abstract void onStarted(SwipeEvent e);
	public abstract void onStopped(SwipeEvent e);
	public abstract void onReadData(SwipeEvent e);
	public abstract void onParseData(SwipeEvent e);
}
