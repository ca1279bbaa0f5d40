/*
 * Copies a file in 8 KB chunks. The nested finally blocks close both streams even when reading or
 * writing throws, and every IOException reaches the caller.
 */
package com.bradalor.pictorials.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies the file at src to dest, replacing dest.
	 */
	public static void copy(String src, String dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 only at end of file, and n can be less than the buffer size, so
				// only n bytes are written each time.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
