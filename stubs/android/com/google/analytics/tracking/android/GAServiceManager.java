package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's GAServiceManager, whose jar no registry serves. There are
 * no hits to dispatch: nothing is sent anywhere.
 */
public class GAServiceManager {

	private static GAServiceManager instance;

	public static synchronized GAServiceManager getInstance() {
		if (instance == null) {
			instance = new GAServiceManager();
		}
		return instance;
	}

	/**
	 * The body is empty here, while the library sends queued hits at once.
	 */
	public void dispatchLocalHits() {
	}
}
