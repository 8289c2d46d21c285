/*
 * One shared logger whose synchronized write opens the log file in append mode, adds the text and
 * a newline, then closes it, so calls through this instance never interleave lines; a failed write
 * is dropped silently.
 */
package com.bravofen.app.httpservice;

import com.bravofen.app.common.Utility;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends HTTP access lines to ConstValue.LOG_FILE_NAME under the writable path.
 */
public class HttpAccessLog {
	private static HttpAccessLog sInstance = null;

	public static synchronized HttpAccessLog getInstance() {
		if (sInstance == null) {
			sInstance = new HttpAccessLog();
		}
		return sInstance;
	}

	public synchronized void writeLogToFile(String text) {
		try {
			FileWriter writer = new FileWriter(Utility.getWritablePath() + ConstValue.LOG_FILE_NAME, true);
			writer.write(text + "\n");
			writer.close();
		} catch (IOException e) {
		}
	}
}
