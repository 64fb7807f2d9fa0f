/*
 * Lazily created singleton that loads the microlog4android configuration and points file appenders
 * at log.txt inside a folder on external storage. init must run before getLogFile returns anything
 * other than null. The folder name comes from a string resource, and a failed mkdirs is only
 * logged, so setup continues.
 */
package com.milenex.android.tool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;

public class LoggerManager {
	private static final String LOG_FILE_NAME = "log.txt";
	
	private static final Logger logger = LoggerFactory
			.getLogger(LoggerManager.class);

	private static LoggerManager instance;

	private File logFile;
	
	private LoggerManager() {
	}

	public static LoggerManager getInstance() {
		if (instance == null) {
			instance = new LoggerManager();
		}

		return instance;
	}

	public File getLogFile() {
		return logFile;
	}

	public void init(Context context) {
		PropertyConfigurator.getConfigurator(context).configure();
		// Checks every appender on this class's logger; if several are FileAppenders, each gets
		// the same file, and logFile is set by each of them.
		for (int i = 0; i < logger.getNumberOfAppenders(); i++) {
			Appender app = logger.getAppender(i);
			if (app instanceof FileAppender) {
				String logFileDirPath = File.separator
						+ context.getString(R.string.folder_name);
				File logFileDir = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ logFileDirPath);
				if (!logFileDir.exists() && !logFileDir.mkdirs()) {
					Log.e("LoggerManager",
							"Cannot create the directory "
									+ logFileDir.getAbsolutePath());
				}
				// logFile keeps the absolute path for callers, while the appender below is given
				// the folder and file name without the storage root prefix and is set to append
				// rather than overwrite.
				logFile = new File(logFileDir, LOG_FILE_NAME);

				((FileAppender) app).setFileName(logFileDirPath
						+ File.separator + LOG_FILE_NAME);
				((FileAppender) app).setAppend(true);
			}
		}
		
		LoggerUtils.getInstance().writeLogDebug(logger, "LoggerManager initialized...");
	}

}
