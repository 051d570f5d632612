/*
 * Handles uncaught exceptions by appending a crash record to a log file on external storage. It
 * then passes the exception on to the handler that was the default when this class loaded. Each
 * record holds a dashed separator, the package name and version, a timestamp and the stack trace.
 * Because the exception is passed on rather than swallowed, the previous handler's crash handling
 * still runs after the write.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Read once when the class loads. If that happens before an instance is installed as the
	 * default, this holds the previous handler, and delegating to it avoids calling back into this
	 * one.
	 */
	private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); 
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		writeLogFile(ex);
		defaultHandler.uncaughtException(thread, ex);
	}
	
	public void writeLogFile(Throwable ex){
		
		try{
			
			// Writes only while external storage is mounted; otherwise nothing is logged here. The
			// stream is opened in append mode, so earlier records are kept.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				
				File saveFile = new File(SystemUtils.getExternalDataDir(), "Quadetec.log");
				PrintStream ps = new PrintStream( new FileOutputStream(saveFile, true));
				ps.println("----------------------------------------------");
                ps.println(getAppVersionInfo());
                ps.println(new Date());
                ex.printStackTrace(ps);
                ps.close();
			}  
		} catch (FileNotFoundException e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty string when the app context is null or the package lookup fails, so the
	 * record still gets its version line, left blank.
	 */
	private String getAppVersionInfo() {
        String version = "";
        try {
            Context appCtx = Quadetec.appContext();
            
            if (appCtx != null) {
                String pkName = appCtx.getPackageName();
                PackageInfo info = appCtx.getPackageManager().getPackageInfo(pkName, 0);
                version = pkName + " " + info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return version;
    }
}
