/*
 * Background thread that unpacks the sticker archives bundled in the app's assets stickers folder
 * into the Stickers location. It then records BUILD_VERSION as the installed sticker version and
 * loads the manager's cache from disk.
 */
package com.milenex.inphochat.stickers.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.Decompress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StickerPreBuiltIn extends Thread {

	public final static String SUB_STICKERS = "stickers";

	private final static Logger logger = LoggerFactory
			.getLogger(StickerPreBuiltIn.class);

	@Override
	public void run() {
		try {
			Context context = ContextUtils.getContext();
			AssetManager assetManager = context.getAssets();
			String[] files = assetManager.list(SUB_STICKERS);
			if (files != null) {
				for (String filename : files) {
					if (filename != null) {
						try {
							// Only assets named in PRE_BUILT_STICKER are unpacked; all others are
							// ignored.
							if (StickerManager.PRE_BUILT_STICKER
									.contains(filename)) {
								InputStream in = assetManager.open(SUB_STICKERS
										+ File.separator + filename);
								try {
									// The archive name without .zip becomes the target name, e.g.
									// sticker01.zip unpacks under sticker01.
									if (filename.endsWith(".zip"))
										filename = filename.replace(".zip", "");

									Decompress.getInstance().unzip4(
											ContextUtils.getContext(), in, filename,
											"Stickers");
								} finally {
									in.close();
								}
							}
						} catch (IOException e) {
							// An I/O error skips only this archive; the version is still written
							// after the loop.
							logger.error("Error unzip file : " + filename, e);
						}
					}
				}

				// update build id
				PreferenceManager.getInstance().setStickersVersion(
						StickerManager.BUILD_VERSION);

				StickerManager.getInstance().initiateStickerFromCache();
			}

		} catch (Exception e) {
			logger.error("Error running copying assets", e);
		}
	}
}
