/*
 * Handles an uncaught exception: stops audio, gathers the stack trace of the throwable and its
 * causes into one string, starts a CrashDialogThread with it and this handler, then kills the
 * process.
 */
package com.symevan;

import android.content.Context;
import android.os.Process;

import com.symevan.utils.AudioUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import unnamed.CrashDialogThread;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Context context;

	public CrashHandler(Context context) {
		this.context = context;
	}

    /** 
     * 当UncaughtException发生时会转入该函数来处理 
     */ 
    @Override
	public final void uncaughtException(Thread thread, Throwable ex) {
        // Runs before the null check, so audio is stopped for every crash.
        AudioUtils.stop(null);
        
		if (ex != null) {
			Throwable cause;
			StringWriter out = new StringWriter();
			PrintWriter pwt = new PrintWriter(out);
			ex.printStackTrace(pwt);

			for (cause = ex.getCause(); cause != null; cause = cause.getCause())
				cause.printStackTrace(pwt);

			String trace = out.toString();
			pwt.close();
			new CrashDialogThread(this, trace).start();
		}

		try {
			// Keeps the crashing thread alive for up to 25 seconds so the dialog thread can run;
			// an interrupt ends the wait early.
			Thread.sleep(25000L);
		} catch (InterruptedException e) {
			// do nothing
		}
        
        // 杀进程 
        Process.killProcess(Process.myPid()); 
        System.exit(10); 
    } 

	public static Context getContext(CrashHandler handler) {
		return handler.context;
	}
}
