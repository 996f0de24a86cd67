package com.garmeza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utilities {

	/**
	 * Names the current thread for log lines: name, id and priority.
	 */
	public static String getThreadSignature() {
		Thread t = Thread.currentThread();
		return "[" + t.getName() + " id:" + t.getId() + " priority:" + t.getPriority() + "]";
	}

	/**
	 * Reads the whole stream as text in the given charset and closes it.
	 */
	public static String readFully(InputStream in, String charsetName) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			return out.toString(charsetName);
		} finally {
			in.close();
		}
	}
}
