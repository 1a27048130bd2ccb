/*
 * Wraps android.util.Log with a level threshold and can mirror each entry to a per-level text file
 * under external storage. Every public method logs to logcat and calls put only when its level is
 * at least LOG_LEVEL; put then returns at once unless SD_ENABLE is set, and appends a timestamped
 * line while holding lockObj so concurrent writers do not interleave.
 */
package jp.melvoza.amebasp.common.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SpLog {
	
	/** ログ出力先  */
	private static final String LOGDIR = Environment.getExternalStorageDirectory().getPath()+"/MelvozaSP/log/";
	
	/** SDカードへの出力ON/OFF(falseの場合は出力しない)  */
	private static boolean SD_ENABLE = false;
	
	/** ログレベル：INFO以上(VERBOSE、DEBUGは出力しない) */
	private static int LOG_LEVEL = Log.INFO;

	/** 排他ロック用オブジェクト  */
	private static final Object lockObj = new Object();
	
	public static void e(String tag, String msg){
		if( Log.ERROR >= LOG_LEVEL ){
			Log.e(tag, msg);
			put(Log.ERROR, tag, msg);
		}
	}
	public static void e(String tag, String msg, Throwable throwable){
		if( Log.ERROR >= LOG_LEVEL ){
			Log.e(tag, msg, throwable);
			put(Log.ERROR, tag, msg, throwable.getStackTrace());
		}
	}
	public static void w(String tag, String msg){
		if( Log.WARN >= LOG_LEVEL ){
			Log.w(tag, msg);
			put(Log.WARN, tag, msg);
		}
	}
	public static void w(String tag, String msg, Throwable throwable){
		if( Log.WARN >= LOG_LEVEL ){
			Log.w(tag, msg, throwable);
			put(Log.WARN, tag, msg, throwable.getStackTrace());
		}
	}
	public static void i(String tag, String msg){
		if( Log.INFO >= LOG_LEVEL ){
			Log.i(tag, msg);
			put(Log.INFO, tag, msg);
		}
	}
	public static void i(String tag, String msg, Throwable throwable){
		if( Log.INFO >= LOG_LEVEL ){
			Log.i(tag, msg, throwable);
			put(Log.INFO, tag, msg, throwable.getStackTrace());
		}
	}
	public static void d(String tag, String msg){
		// With LOG_LEVEL at INFO (4), DEBUG (3) fails this test, so d writes nothing unless the
		// level is lowered.
		if( Log.DEBUG >= LOG_LEVEL ){
			Log.d(tag, msg);
			put(Log.DEBUG, tag, msg);
		}
	}
	public static void d(String tag, String msg, Throwable throwable){
		if( Log.DEBUG >= LOG_LEVEL ){
			Log.d(tag, msg, throwable);
			put(Log.DEBUG, tag, msg, throwable.getStackTrace());
		}
	}
	public static void v(String tag, String msg){
		if( Log.VERBOSE >= LOG_LEVEL ){
			Log.v(tag, msg);
			put(Log.VERBOSE, tag, msg);
		}
	}
	public static void v(String tag, String msg, Throwable throwable){
		if( Log.VERBOSE >= LOG_LEVEL ){
			Log.v(tag, msg, throwable);
			put(Log.VERBOSE, tag, msg, throwable.getStackTrace());
		}
	}
	
	public static int getLogLevel(){
		return LOG_LEVEL;
	}
	
	private static void put(int l, String tag, String value){
		put(l, tag, value, null);
	}
	private static void put(final int l, final String tag, String value, final StackTraceElement[] stackTraces){
		if( !SD_ENABLE ) return;
		
		// Each level gets its own file, e.g. WARN appends to warn.txt in LOGDIR.
		String path = LOGDIR;
		if(l==Log.ERROR){
			path += "error.txt";
		}else if(l==Log.WARN){
			path += "warn.txt";
		}else if(l==Log.INFO){
			path += "info.txt";
		}else if(l==Log.DEBUG){
			path += "debug.txt";
		}else if(l==Log.VERBOSE) {
			path += "verbose.txt";
		}
		
		BufferedWriter out = null;
		
		synchronized (lockObj) {
			Date currentDate = new Date();
			
			if(stackTraces!=null){
				// Prefixes the file name and line number taken from the second frame of the
				// throwable's stack trace, e.g. "Foo.java:42".
				value = stackTraces[1].getFileName()+":"+stackTraces[1].getLineNumber()+"\t"+value;
			}
			
			try {
				FileUtils.forceMkdir((new File(LOGDIR)));
				// Opened in append mode, so the files grow across calls and runs.
				FileOutputStream fileOS = new FileOutputStream(path, true);
				out = new BufferedWriter(new OutputStreamWriter(fileOS, "UTF-8"));
				// Fields come from Date's deprecated getters without zero padding, so 09:05:03 is
				// written as 9:5:3, followed by a tab and the message.
				out.append(
						(currentDate.getYear()+1900)+"/"
						+(currentDate.getMonth()+1)+"-"
						+currentDate.getDate()+" "
						+currentDate.getHours()+":"
						+currentDate.getMinutes()+":"
						+currentDate.getSeconds()+"\t"
						+value
						+"\n"
						);
			} catch (Exception e) {
				// A write failure is reported to logcat at debug level and not rethrown.
				Log.d(tag, value, e);
			} finally {
				// Closing in finally releases the file even when append fails; closeQuietly
				// accepts the null left when opening failed.
				IOUtils.closeQuietly(out);
			}
		}
	}
}
