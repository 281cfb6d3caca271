package com.cybezo.ext.framework;

import com.cybezo.ext.AppDebug;

class BackgroundCheckTask implements Runnable {
	
	final AppStateManager manager;
	
	BackgroundCheckTask(AppStateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		if (manager.inForeground && manager.paused) {
			manager.inForeground = false;
			AppDebug.log(AppStateManager.TAG, "went background");
			for (AppStateManager.OnStateChangeListener listener
					: manager.stateChangeListeners) {
				
				try {
					listener.onBackground();
				} catch (Exception e) {
					AppDebug.logException(AppStateManager.TAG, "OnStateChangeListener threw exception!", e);
				}
			}
		} else {
			AppDebug.log(AppStateManager.TAG, "still foreground");
		}
	}
}
