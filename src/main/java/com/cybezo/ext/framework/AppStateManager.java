/*
 * Tracks the whole application's activity lifecycle through callbacks registered with the
 * Application. It keeps a list of live activities in creation order and a foreground flag, and
 * passes each event on to registered listeners. Foreground is reported on the first resume after a
 * background period. Background is reported only by a BackgroundCheckTask posted on pause
 * BACKGROUND_DELAY_MS later, which any resume in the meantime cancels. init must run before
 * getInstance and the static queries, since they all read the singleton. Static helpers also ask
 * ActivityManager for the top task activity and for this package's named processes.
 */
package com.cybezo.ext.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.cybezo.ext.AppDebug;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateManager implements Application.ActivityLifecycleCallbacks {

	public static final String TAG=AppStateManager.class.getName();	
	
	/**
	 * Singleton created by the first init call; stays null until then, so getInstance throws
	 * before it.
	 */
	private static AppStateManager instance;
	/**
	 * Package-visible so BackgroundCheckTask can read both and clear inForeground; starting with
	 * inForeground false makes the very first resume report onForeground.
	 */
	boolean inForeground=false,paused=true;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the manager, so
	 * init must run on a thread that has one, and background checks run on that thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Holds the most recently posted background check so that pause and resume can cancel it
	 * before anything else happens.
	 */
	private Runnable backgroundCheckTask;
	
	/**
	 * Copy-on-write iteration walks a snapshot, so a listener may add or remove listeners while
	 * being notified without breaking the loop.
	 */
	final CopyOnWriteArrayList<OnStateChangeListener>
	  stateChangeListeners = new CopyOnWriteArrayList<OnStateChangeListener>();
	
	public static final long BACKGROUND_DELAY_MS= 500;
	/**
	 * Optional class set through init and read by isTargetActivityTop; null when the builder never
	 * set one.
	 */
	private Class<? extends Activity> activityClass;
	
	/**
	 * Activities in creation order; entries are appended on create and removed on destroy, so the
	 * last element is the most recently created activity still alive.
	 */
	private List<Activity> activities=new LinkedList<Activity>();
	
	/**
	 * Carries the Application to register with and an optional activity class into init.
	 */
	public static class Builder {
		private Application application;
		private Class<? extends Activity> activityClass;
		
		public Builder(Application application) {
			this.application = application;
		}

		public Builder setActivityClass(Class<? extends Activity> activityClass) {
			this.activityClass = activityClass;
			return this;
		}
	}
	
	/**
	 * Only the first call creates the instance and registers callbacks. Later calls just overwrite
	 * activityClass, even when it is null. For example, init(A) then init(B) keeps the
	 * registration made with A's application but uses B's class.
	 */
	public static AppStateManager init(Builder builder) {
		if (instance == null) {
			instance = new AppStateManager();
			builder.application.registerActivityLifecycleCallbacks(instance);
		}
		instance.activityClass = builder.activityClass;
		return instance;
	}
	
	public static AppStateManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
			  "Foreground is not initialised - invoke "
			  + "at least once with parameterised init/get");
		}
		return instance;
	}
	
	private String getActivityClassName() {
		if(activityClass!=null){
			return activityClass.getName();
		}else{
			return null;
		}
	}
	
	public boolean isBackground() {
		return !inForeground;
	}

	/**
	 * Duplicates are skipped using the listener's equals, so a listener added twice is notified
	 * once.
	 */
	public void addStateChangeListener(OnStateChangeListener listener) {
		if (!stateChangeListeners.contains(listener)) {
			stateChangeListeners.add(listener);
		}
	}

	public void removeStateChangeListener(OnStateChangeListener listener) {
		stateChangeListeners.remove(listener);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Each listener call is wrapped in its own try so one throwing listener does not stop the
		// others from being notified.
		activities.add(activity);
		AppDebug.debug(TAG, "one activity be created : "+activity.getClass().getName());
		for (OnStateChangeListener listener : stateChangeListeners) {
			try {
				listener.onCreated(activity);
			} catch (Exception e) {
				AppDebug.logError(TAG, "OnStateChangeListener threw exception!", e);
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		for (OnStateChangeListener listener : stateChangeListeners) {
			try {
				listener.onResumed(activity);
			} catch (Exception e) {
				AppDebug.logError(TAG, "OnStateChangeListener threw exception!", e);
			}
		}
		// Captured before inForeground is set, because it decides whether this resume is a
		// transition that listeners must hear about.
		boolean wasBackground = !inForeground;
		inForeground = true;
		// Cancels a pending background check. For example, A pauses at 0 ms and B resumes at 200
		// ms, so the 500 ms check never runs and the app stays foreground.
		if (backgroundCheckTask != null) {
			handler.removeCallbacks(backgroundCheckTask);
		}
		// onForeground fires only on the background-to-foreground transition; a resume that
		// follows an activity switch only logs.
		if (wasBackground) {
			AppDebug.debug(TAG, "went foreground");
			for (OnStateChangeListener listener : stateChangeListeners) {
				try {
					listener.onForeground(activity);
				} catch (Exception e) {
					AppDebug.logError(TAG, "OnStateChangeListener threw exception!", e);
				}
			}
		} else {
			AppDebug.debug(TAG, "still foreground");
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Set before posting the check so the task sees paused as true unless a resume clears it
		// first.
		paused = true;
		for (OnStateChangeListener listener : stateChangeListeners) {
			try {
				listener.onPaused(activity);
			} catch (Exception e) {
				AppDebug.logError(TAG, "OnStateChangeListener threw exception!", e);
			}
		}
		// Removing the previous check keeps at most one pending, and the delay restarts from the
		// latest pause.
		if (backgroundCheckTask != null) {
			handler.removeCallbacks(backgroundCheckTask);
		}
		// Only report background if no activity resumes within the delay
		handler.postDelayed(backgroundCheckTask = new BackgroundCheckTask(this),
		  BACKGROUND_DELAY_MS);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		
		
	}
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Removal uses equals on the list, so the activity must be the same one added on create.
		activities.remove(activity);
		AppDebug.debug(TAG, "one activity be destoryed : "+activity.getClass().getName());
		for (OnStateChangeListener listener : stateChangeListeners) {
			try {
				listener.onDestroyed(activity);
			} catch (Exception e) {
				AppDebug.logError(TAG, "OnStateChangeListener threw exception!", e);
			}
		}
	}
	
	/**
	 * Returns the same list the manager mutates on create and destroy, not a snapshot.
	 */
	public List<Activity> getActivities() {
		return activities;
	}
	
	/**
	 * Gives the most recently created live activity while in foreground; returns null when in
	 * background or when no activity is tracked.
	 */
	public Activity getTopActivity(){
		Activity topActivity = null;
		if (!getInstance().isBackground()) {
			if (activities != null && activities.size() != 0) {
				topActivity = activities.get(activities.size() - 1);
			}
		}
		return topActivity;
	}

	/**
	 * Uses the context's runtime class, so it only matches when the context is itself the activity
	 * shown on top.
	 */
	public static boolean isContextTopActivity(final Context context) {
        return isTopActivity(context, context.getClass());
	}
    
	/**
	 * Returns true when any tracked activity has exactly the class given to init, whatever its
	 * position; with no class set, nothing matches.
	 */
	public static boolean isTargetActivityTop() {
        return hasActivityOfClass(getInstance().activityClass);
	}
	
	/**
	 * Returns false in background without querying the system. On API 23 and later it reads the
	 * top activity of the first app task; earlier it reads the first running task. Class names
	 * must match exactly.
	 */
	public static boolean isTopActivity(Context context, Class clazz) {
		ComponentName componentName = null;
		if (getInstance().isBackground()) {

		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<ActivityManager.AppTask> runningActivities = am.getAppTasks();
				if (runningActivities != null && !runningActivities.isEmpty()) {
					ActivityManager.AppTask appTask = runningActivities.get(0);
					if (appTask != null) {
						ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
						if (taskInfo != null) {
							componentName = taskInfo.topActivity;
						}
					}
				}
			} else {
				List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
				if (taskList != null && !taskList.isEmpty()) {
					ActivityManager.RunningTaskInfo info = taskList.get(0);
					if (info != null) {
						componentName = info.topActivity;
					}
				}
			}
		}
		if(componentName!=null){
            return componentName.getClassName().equals(clazz.getName());
		}else{
			return false;
		}
	}

	/**
	 * Matches the full name "<package>:<processKey>". For example, package app.pkg and key push
	 * give app.pkg:push; the main process, which has no suffix, never matches.
	 */
	public static boolean isProcessRunning(Context context, String processKey) {
		ActivityManager activityManager=(ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos =
                activityManager.getRunningAppProcesses();
		if(procInfos!=null){
			for(ActivityManager.RunningAppProcessInfo procInfo:procInfos){
                if (procInfo.processName.equals(context.getPackageName() + ":" + processKey)) {
                    AppDebug.debug(processKey, "=================>>>>>>>>" + processKey + " is running");
					return true;
				}
			}
		}
		AppDebug.debug(processKey, "=================>>>>>>>>" + processKey + " is not running");
		return false;
	}
	
	/**
	 * Kills only the first process whose name matches "<package>:<processKey>" and returns true;
	 * returns false when none matches or the list is null.
	 */
	public static boolean killProcess(Context context,String processKey){
		ActivityManager activityManager=(ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos =
				activityManager.getRunningAppProcesses();
		if(procInfos!=null){
			for(ActivityManager.RunningAppProcessInfo procInfo:procInfos){
                if (procInfo.processName.equals(context.getPackageName() + ":" + processKey)) {
                    AppDebug.debug(processKey, "=================>>>>>>>>kill " + processKey);
					android.os.Process.killProcess(procInfo.pid);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Alive means non-null and not finishing; on API 17 and later it must also not be destroyed.
	 */
	public static boolean isActivityAlive(Activity activity) {
		boolean alive = activity != null && !activity.isFinishing();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			alive = alive && !activity.isDestroyed();
		}
		return alive;
	}

	/**
	 * Uses exact class equality, so a subclass of clazz does not count.
	 */
	public static boolean hasActivityOfClass(Class<? extends Activity> clazz) {
		List<Activity> activities = getInstance().getActivities();
		for (Activity activity : activities) {
			if (activity.getClass().equals(clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * onBackground takes no activity because it is fired from the delayed check rather than from a
	 * lifecycle callback.
	 */
	public interface OnStateChangeListener {
		void onCreated(Activity activity);
		void onResumed(Activity activity);
		void onPaused(Activity activity);
		void onForeground(Activity activity);
		void onDestroyed(Activity activity);
		void onBackground();
	}
	
	/**
	 * No-op implementation so callers override only the events they need.
	 */
	public static class SimpleStateChangeListener implements OnStateChangeListener{
		@Override
		public void onBackground() {
		}
		@Override
		public void onCreated(Activity activity) {
		}
		@Override
		public void onResumed(Activity activity) {
		}
		@Override
		public void onPaused(Activity activity) {
		}
		@Override
		public void onForeground(Activity activity) {
		}
		@Override
		public void onDestroyed(Activity activity) {
		}
		
	}
}
