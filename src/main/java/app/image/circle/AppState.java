package app.image.circle;

import android.util.Log;

import app.tone.client.core.config.AppFeatureConfig;

public class AppState {

	public static final String TAG = "AppState";

	public static AppState instance;

	public static boolean threadLock;

	public static boolean debug;

	public AppState() {
		debug = AppFeatureConfig.isDebugEnabled();
		threadLock = false;
	}

	/**
	 * Creates the shared instance on the first call only. Construction resets threadLock to false.
	 */
	public static void ensureInstance() {
		if (instance == null)
			instance = new AppState();
	}

	public static void log() {
		write();
	}

	public static void logError() {
		write();
	}

	public static void report() {
		write();
	}

	/**
	 * Trace point, mostly after a handled exception: with the app config's debug flag on, writes
	 * the location of the method that called log, logError or report.
	 */
	private static void write() {
		ensureInstance();
		if (debug) {
			// [0] is write, [1] log, logError or report, [2] their caller.
			Log.d(TAG, String.valueOf(new Throwable().getStackTrace()[2]));
		}
	}
}
