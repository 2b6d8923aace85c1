/*
 * Keeps one shared, timestamped, append-only log file at PriteriaLog/<package>/PriteriaSDK_Net.log
 * on external storage. getConnectionLog creates the instance once. init prepares the directory,
 * opens a buffered appending writer and writes an opening line. println writes each line under a
 * lock and also passes it to an optional ChangeObserver. Before each write, DeleteMsg deletes a
 * file over 10 MB and reruns init to start a fresh one.
 */
package com.priteria.sdk2.http;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectionLog {
	private static final String FileName = "PriteriaSDK_Net.log";
	private static ConnectionLog mLog = null;
	private Writer mWriter;
	private String mPath;
	private static final long FileMaxSize = 10 * 1024 * 1024;// 最大日志文件大小
	private Object lock = new Object();

	/**
	 * Returns null if the first call passes a null context or setup throws; later calls try again
	 * while mLog is still null.
	 */
	public static ConnectionLog getConnectionLog(Context context) {
		if (mLog == null && context != null) {
			try {
				mLog = new ConnectionLog(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mLog;
	}

	/**
	 * Shared static formatter, used only inside println's synchronized block.
	 */
	private final static SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat(
			"[yyyy-MM-dd HH:mm:ss] ");

	private ConnectionLog() {
	}

	private ConnectionLog(Context context) throws IOException {
		init(context);
	}

	protected void init(Context context) throws IOException {
		File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		File file = new File(sdDir, "/PriteriaLog");
		if (!file.exists()) {
			file.mkdirs();
		}
		File appDir = new File(file, "/" + context.getPackageName());
		if (!appDir.exists()) {
			appDir.mkdirs();
			// .nomedia is created only when the app directory is new; it tells media scanners to
			// skip the folder.
			new File(appDir, ".nomedia").createNewFile();
		}
		mPath = appDir.getAbsolutePath() + "/" + FileName;
		open();
		// When DeleteMsg calls init from inside println, this nested println reenters the same
		// lock, which Java monitors allow; the new file is empty, so no further rollover follows.
		println(context, "Opened log.");
	}

	public String getPath() {
		return mPath;
	}

	public void open() {
		try {
			if (mWriter == null) {
				// Appending keeps earlier lines across restarts; the 20480-char buffer is flushed
				// after every line anyway.
				mWriter = new BufferedWriter(new FileWriter(mPath, true), 20480); // 20K
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void println(Context context, String str) {
		synchronized (lock){
			str = TIMESTAMP_FMT.format(new Date()) + str + "\n";
			if (mChangeObserver != null) {
				mChangeObserver.addMessage(str);
			}
			try {
				DeleteMsg(context);
				if (mWriter != null) {
					mWriter.write(str);
					mWriter.flush();
				}
			} catch (IOException e) {
				// On a write failure the writer is closed and reopened, and the line is written
				// once more.
				close();
				try {
					open();
					if (mWriter != null) {
						mWriter.write(str);
						mWriter.flush();
					}
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}
		}
	}
	
	public interface ChangeObserver {
		void addMessage(String msg);
	}

	ChangeObserver mChangeObserver = null;

	public String registerObserver(ChangeObserver changeObserver) {
		mChangeObserver = changeObserver;
		synchronized (lock){
			try {
				File file = new File(mPath);
				// Reads the whole file into memory at once; after this the observer receives only
				// lines written later.
				int len = (int) (file.length());
				byte[] buf = new byte[len];
				FileInputStream fileInputStream = new FileInputStream(file);
				fileInputStream.read(buf);
				fileInputStream.close();
				return new String(buf);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "log\u83b7\u53d6\u5931\u8d25!";
		}
	}

	public void close() {
		try {
			if (mWriter != null) {
				mWriter.close();
				// Clearing mWriter lets open() create a new writer.
				mWriter = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void DeleteMsg(Context context) {
		if (!TextUtils.isEmpty(mPath)) {
			File file = new File(mPath);
			long size = file.length();
			// FileMaxSize is 10,485,760 bytes, so a file of 10,485,761 bytes is deleted and
			// recreated; a missing file reports length 0.
			if (file.exists() && size > FileMaxSize) {
				file.delete();
				close();
				try {
					init(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
