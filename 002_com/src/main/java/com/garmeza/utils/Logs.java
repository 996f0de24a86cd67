/*
 * Mirrors each log call to the platform log, into a bounded in-memory history and, when a listener
 * is set, to that listener as a JSON event with time, level, tag and message. All four level
 * methods go through record, which holds the class lock only while it touches the buffer and reads
 * the listener.
 */
package com.garmeza.utils;

import android.util.Log;

import com.garmeza.callbacks.model.ILogData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * Writes to android.util.Log, keeps the latest lines in memory and hands each event, as JSON, to
 * the registered ILogData. Called from many threads.
 */
public class Logs {

	private static final int BUFFER_LINES = 500;
	private static final ArrayDeque<String> buffer = new ArrayDeque<String>();
	private static ILogData logCallback = null;

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		record("E", tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		record("W", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		record("I", tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
		record("V", tag, msg);
	}

	public static synchronized void setLogCallback(ILogData callback) {
		logCallback = callback;
	}

	public static synchronized String getBufferDump() {
		StringBuilder dump = new StringBuilder();
		for (String line : buffer) {
			dump.append(line).append('\n');
		}
		return dump.toString();
	}

	private static void record(String level, String tag, String msg) {
		long time = System.currentTimeMillis();
		ILogData callback;
		synchronized (Logs.class) {
			// At 500 lines the oldest is dropped before the new one is added, so a dump holds at
			// most the latest 500, oldest first.
			if (buffer.size() == BUFFER_LINES) {
				buffer.removeFirst();
			}
			buffer.addLast(time + " " + level + "/" + tag + ": " + msg);
			callback = logCallback;
		}
		// The listener is called after the lock is released, so its work does not hold up other
		// threads' logging.
		if (callback != null) {
			try {
				JSONObject event = new JSONObject();
				event.put("time", time);
				event.put("level", level);
				event.put("tag", tag);
				event.put("message", msg);
				callback.onLogEvent(event.toString());
			} catch (JSONException e) {
				Log.e("Logs", "log event not encoded: " + e.getMessage());
			}
		}
	}
}
