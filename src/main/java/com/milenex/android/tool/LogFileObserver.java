package com.milenex.android.tool;

import android.os.FileObserver;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class observes changes in a file size and resizes the file so that it
 * doesn't exceed maximum file size in bytes.
 * 
 * The default maximum size is 1 Mb
 * 
 * 
 */
public class LogFileObserver extends FileObserver {
	/**
	 * 1 MiB.
	 */
	public static final long DEFAULT_MAX_SIZE = 1048576L;
	
	private static final Logger logger = LoggerFactory
			.getLogger(LogFileObserver.class);

	private long maximumSize = DEFAULT_MAX_SIZE;
	private final File logFile;
	private boolean inTruncation;

	public LogFileObserver(File file) {
		super(file.getAbsolutePath());

		this.logFile = file;
	}

	public LogFileObserver(String path) {
		super(path);

		this.logFile = new File(path);
	}

	public LogFileObserver(String path, int mask) {
		super(path, mask);

		this.logFile = new File(path);
	}

	public long getMaximumSize() {
		return maximumSize;
	}

	public void setMaximumSize(long maximumSize) {
		this.maximumSize = maximumSize;
	}

	@Override
	public void onEvent(int type, String path) {
		//We only care about FileObserver.MODIFY events.
		if (FileObserver.MODIFY == type) {
			// Ensure that concurrency isn't an issue.
			synchronized (logFile) {
				// If the file doesn't exist we don't care to resize it.
				if (!inTruncation && logFile.exists() && logFile.isFile()) {
					// The flag covers the whole size check, so a MODIFY event arriving while a
					// resize runs is skipped rather than starting a second resize.
					inTruncation = true;
					long currentSize = this.logFile.length();

					if (currentSize > maximumSize) {
						LoggerUtils
								.getInstance()
								.writeLogDebug(
										logger,
										"Truncate log file... Current size: "
												+ logFile.length()
												+ " bytes.");
						resizeFile();
						LoggerUtils
								.getInstance()
								.writeLogDebug(logger,
										"Done truncating... Current size: "
												+ logFile.length() + " bytes.");
					}
					
					inTruncation = false;
				}
			}
		}

	}

	/**
	 * Removes the first part of a file so that the file size drops to about
	 * 100 kilobytes below the maximum size.
	 * 
	 */
	protected void resizeFile() {
		long currentSize = this.logFile.length();
		// With the default maximum this is 1048576 - 102400 = 946176, so a 1,100,000-byte file
		// loses about 153,824 bytes. A maximum below 102400 makes the target negative, every line
		// is skipped and the file ends up empty.
		long targetSize = maximumSize - 100 * 1024L;
		try {

			long toBeRemoved = currentSize - targetSize;

			RandomAccessFile file = new RandomAccessFile(logFile, "rw");
			long writeHead = file.getFilePointer();
			long readHead = writeHead;
			String str = null;

			// Skip whole lines until enough bytes are passed.
			do {
				str = file.readLine();
				readHead = file.getFilePointer();
			} while ((toBeRemoved > readHead) && (str != null));

			// Move the remaining content to the start of the file.
			readHead = file.getFilePointer();
			byte[] b = new byte[1024];
			int n;
			while (-1 != (n = file.read(b))) {

				// writeHead never passes readHead, so copying in place never overwrites bytes not
				// yet read.
				file.seek(writeHead);
				file.write(b, 0, n);
				readHead += n;
				writeHead += n;
				file.seek(readHead);

			}

			// Cuts off the stale tail left behind after shifting the content forward.
			file.setLength(writeHead);

			file.close();

		} catch (IOException e) {
			LoggerUtils.getInstance().writeLogError(logger, e.getMessage());
		}
	}
}
