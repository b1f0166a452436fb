package com.zaldetro.childrenstories.log;

import android.app.Application;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Logs the full stack trace of any uncaught exception through LogUtil at error level, then hands
 * it on to the handler that was the default before this one (the system's ends the process).
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG="GlobalExceptionHandler";
    private Application mApplication;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    
    public GlobalExceptionHandler(Application application){
    	this.mApplication=application;
    	this.mDefaultHandler=Thread.getDefaultUncaughtExceptionHandler();
    }
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ByteArrayOutputStream baos = null;
		
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			// Printing into an in-memory buffer captures the whole trace, including causes, as one
			// string.
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			String errMsg = new String(data);
			LogUtil.trace(Log.ERROR, TAG, errMsg);
			 
		} catch (Exception e) {
			// If building the trace fails, only that failure's message is logged.
			LogUtil.trace(Log.ERROR, TAG, e.getMessage());
		} finally {
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
			}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	} 
	

}
