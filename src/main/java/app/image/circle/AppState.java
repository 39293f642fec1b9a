package app.image.circle;

import app.tone.client.core.config.AppFeatureConfig;

public class AppState {

	public static AppState instance;

	public static boolean threadLock;

	public AppState() {
		AppFeatureConfig.isDebugEnabled();
		threadLock = false;
	}

	/**
	 * Creates the shared instance on the first call only. Construction resets threadLock to false.
	 */
	public static void ensureInstance() {
		if (instance == null)
			instance = new AppState();
	}
}
