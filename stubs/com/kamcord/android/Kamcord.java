/*
 * Stand-in for the Kamcord recording SDK. Nothing is recorded: it keeps the recording state that
 * its calls imply.
 */
package com.kamcord.android;

import android.app.Activity;

public final class Kamcord {
	private static String sKey = null;
	private static Activity sActivity = null;
	private static volatile boolean sRecording = false;
	private static volatile boolean sPaused = false;

	private Kamcord() {
	}

	public static void initKeyAndSecret(String key, String secret, String gameName) {
		sKey = key;
	}

	public static void initActivity(Activity activity) {
		sActivity = activity;
	}

	public static boolean isEnabled() {
		return sKey != null && sActivity != null;
	}

	public static boolean isRecording() {
		return sRecording;
	}

	public static boolean isPaused() {
		return sPaused;
	}

	/** Kamcord's own view is not rebuilt. */
	public static void showView() {
	}

	public static synchronized void startRecording() {
		if (isEnabled()) {
			sRecording = true;
			sPaused = false;
		}
	}

	public static synchronized void stopRecording() {
		sRecording = false;
		sPaused = false;
	}

	public static synchronized void pauseRecording() {
		if (sRecording) {
			sPaused = true;
		}
	}

	public static synchronized void resumeRecording() {
		sPaused = false;
	}
}
