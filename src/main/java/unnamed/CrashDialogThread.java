/*
 * Shows a crash report text in an alert dialog from its own thread, using the context held by the
 * CrashHandler; the OK button cancels the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Looper;

import com.symevan.CrashHandler;

/**
 * 这是崩溃对话框线程
 */
public final class CrashDialogThread extends Thread {
	private CrashHandler handler;
	private final String message;
	
	public CrashDialogThread(CrashHandler handler, String message) {
		super();
		
		this.handler = handler;
		this.message = message;
	}
	
	@Override
	public final void run() {
		// prepare must come before the builder so the dialog has a Looper on this thread. loop()
		// then blocks to dispatch the dialog's events, which keeps the thread alive.
		Looper.prepare();
		new AlertDialog.Builder(CrashHandler.getContext(this.handler)).setTitle(
			"Crash Report(Quit automatically after 25s)").setMessage(this.message).setPositiveButton(
				"OK", new CancelClickListener(this)).create().show();
		
		Looper.loop();
	}
}
