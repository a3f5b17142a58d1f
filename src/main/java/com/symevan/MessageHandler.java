/*
 * Queues text on the looper of the thread that builds it, and shows each message at the top of a
 * TextView, stamped with month, day and time.
 */
package com.symevan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessageHandler extends Handler {
	private StringBuffer buffer;
	private TextView textView;
	private static DateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
	
	public MessageHandler(TextView textView) {
		super(Looper.myLooper());
		buffer = new StringBuffer();
		this.textView = textView;
	}

	public final void sendMessage(String msg) {
		Message message = Message.obtain();
		message.obj = msg;
		this.sendMessage(message);
	}

	@Override
	public final void handleMessage(Message message) {
		Date date = new Date();
		this.buffer.append(dateFormat.format(date)).append(":");
		this.buffer.append(message.obj).append("\r\n");
		// Appending the old text after the new line keeps the newest message first.
		this.buffer.append(textView.getText());
		textView.setText(this.buffer.toString());
		// Clears the shared buffer so the next message starts empty.
		this.buffer.setLength(0);
	}
}
