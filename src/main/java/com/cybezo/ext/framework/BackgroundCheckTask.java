/*
 * Runnable posted on each activity pause, which reports the app as backgrounded after the delay.
 * It notifies listeners only if the app is still paused and marked foreground when it runs.
 */
package com.cybezo.ext.framework;

import com.cybezo.ext.AppDebug;

class BackgroundCheckTask implements Runnable {
	
	final AppStateManager manager;
	
	BackgroundCheckTask(AppStateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		// inForeground false means background was already reported; paused false means an activity
		// resumed after the pause.
		if (manager.inForeground && manager.paused) {
			manager.inForeground = false;
			AppDebug.debug(AppStateManager.TAG, "went background");
			for (AppStateManager.OnStateChangeListener listener
					: manager.stateChangeListeners) {
				
				try {
					listener.onBackground();
				} catch (Exception e) {
					AppDebug.logError(AppStateManager.TAG, "OnStateChangeListener threw exception!", e);
				}
			}
		} else {
			AppDebug.debug(AppStateManager.TAG, "still foreground");
		}
	}
}
