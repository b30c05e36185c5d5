/*
 * Writes, reads and clears files in the app's cache directory, each addressed by a plain file
 * name.
 */
package uk.co.syrodex.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileCacheUtils {

	public static void saveFileToCache(String fileName, String entry, Context ctx) throws IOException {
		// Encodes with the platform default charset, the same one the reader in loadFileFromCache
		// decodes with.
		FileCacheUtils.saveFileToCache(fileName, entry.getBytes(), ctx);
	}

	/**
	 * Creates or overwrites the file; the stream is closed even if the write throws.
	 */
	public static void saveFileToCache(String fileName, byte[] entry, Context ctx) throws IOException {
		FileOutputStream outStream = new FileOutputStream(new File(ctx.getCacheDir(), fileName));
		try {
			outStream.write(entry);
		} finally {
			outStream.close();
		}
	}

	/**
	 * Returns null when the file is absent; each line gets a trailing newline, so "a\r\nb" comes
	 * back as "a\nb\n".
	 */
	public static String loadFileFromCache(String fileName, Context ctx) throws IOException {
		File loadFile = new File(ctx.getCacheDir(), fileName);
		if(!loadFile.exists()) { return null; }

		FileInputStream inputStream = new FileInputStream(loadFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String line;

		try {
			while((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		} finally {
			reader.close();
		}

		return builder.toString();
	}

	/**
	 * Deletes top-level entries only; File.delete leaves a non-empty subdirectory in place.
	 */
	public static void clearCache(Context ctx) {
		File cacheDir = ctx.getCacheDir();
		for(String fileName : cacheDir.list()) {
			new File(cacheDir, fileName).delete();
		}
	}

}
