package com.cybezo.service.security.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cybezo.CybezoApplication;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * The app lock: keeps the lock password (salted hash only) and the lock settings in the signed-in
 * user's config, and shows the lock page when the app comes back to the foreground after being
 * away for at least the auto-lock time. Pages that hand the user to another app for a moment
 * (camera, dialer, mail, share) call skipLockOnce first, so coming back from there is not locked.
 */
public class LockManager implements Application.ActivityLifecycleCallbacks {

    public static final String MODE_PATTERN = "pattern";
    public static final String MODE_NUMBER = "number";

    private static final String KEY_PASSWORD = "app_lock_password";
    private static final String KEY_SALT = "app_lock_salt";
    private static final String KEY_MODE = "app_lock_mode";
    private static final String KEY_ENABLED = "app_lock_enabled";
    private static final String KEY_FINGERPRINT = "app_lock_fingerprint";
    private static final String KEY_AUTO_TIME = "app_lock_auto_time";

    private static volatile LockManager instance;

    private Application application;
    /**
     * Activities started and not yet stopped, as seen since this instance began watching; empty
     * means the app is in the background.
     */
    private final Set<Activity> startedActivities = new HashSet<>();
    /**
     * When the app last went to the background, from elapsedRealtime; -1 while it has not been
     * seen going there.
     */
    private long backgroundSince = -1;
    /**
     * Set when the first activity callback seen is a creation: this instance then watches from
     * the process start, and the first activity counts as a return from far away. An instance
     * made later, while pages are open, locks only after it has seen the app leave.
     */
    private boolean coldStart = false;
    private boolean seenAnyActivity = false;
    /**
     * True when the last started page stopped only to be recreated for a configuration change.
     */
    private boolean configChanging = false;
    /**
     * True while the lock page is up or about to be.
     */
    private boolean locked = false;
    /**
     * Activity classes whose next return from the background is not locked.
     */
    private final Set<String> skipOnce = new HashSet<>();

    private LockManager() {
    }

    /**
     * The instance watches the running application's activities from its first use on; an
     * application created anew gets a new instance.
     */
    public static LockManager getInstance() {
        CybezoApplication application = CybezoApplication.getInstance();
        if (instance == null || instance.application != application) {
            synchronized (LockManager.class) {
                if (instance == null || instance.application != application) {
                    LockManager manager = new LockManager();
                    manager.attach(application);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void attach(Application application) {
        if (application != null && this.application == null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    private Storage storage() {
        return StorageProvider.get(SettingProvider.USER_CONFIG);
    }

    // ------------------------------------------------------------------ settings

    /**
     * A lock password has been set, whether or not the lock is on.
     */
    public boolean isLockSet() {
        Storage storage = storage();
        return storage != null && !TextUtils.isEmpty(storage.getString(KEY_PASSWORD));
    }

    /**
     * The lock is on: a password is set and the user turned the lock on.
     */
    public boolean isLockEnabled() {
        Storage storage = storage();
        return storage != null && storage.getBoolean(KEY_ENABLED, false) && isLockSet();
    }

    public void setLockEnabled(boolean enabled) {
        Storage storage = storage();
        if (storage != null) {
            storage.putBoolean(KEY_ENABLED, enabled);
        }
    }

    /**
     * Unlocking with a fingerprint is allowed; only meaningful while the lock is on.
     */
    public boolean isFingerprintEnabled() {
        Storage storage = storage();
        return storage != null && storage.getBoolean(KEY_FINGERPRINT, false) && isLockEnabled();
    }

    public void setFingerprintEnabled(boolean enabled) {
        Storage storage = storage();
        if (storage != null) {
            storage.putBoolean(KEY_FINGERPRINT, enabled);
        }
    }

    /**
     * MODE_PATTERN or MODE_NUMBER; null while no password is set.
     */
    public String getLockMode() {
        Storage storage = storage();
        return storage == null || !isLockSet() ? null : storage.getString(KEY_MODE, MODE_PATTERN);
    }

    /**
     * Stores a new password of the given mode and turns the lock on.
     */
    public void setPassword(String mode, String password) {
        Storage storage = storage();
        if (storage == null) {
            return;
        }
        String salt = LockUtils.newSalt();
        storage.beginTransaction();
        storage.putString(KEY_SALT, salt);
        storage.putString(KEY_PASSWORD, LockUtils.hashPassword(salt, password));
        storage.putString(KEY_MODE, mode);
        storage.putBoolean(KEY_ENABLED, true);
        storage.commitTransaction();
    }

    public boolean checkPassword(String password) {
        Storage storage = storage();
        if (storage == null || password == null || !isLockSet()) {
            return false;
        }
        String salt = storage.getString(KEY_SALT, "");
        return LockUtils.hashPassword(salt, password).equals(storage.getString(KEY_PASSWORD));
    }

    /**
     * Removes the password and every lock setting, e.g. after "forgot password".
     */
    public void clearLock() {
        Storage storage = storage();
        if (storage != null) {
            storage.beginTransaction();
            storage.remove(KEY_PASSWORD);
            storage.remove(KEY_SALT);
            storage.remove(KEY_MODE);
            storage.remove(KEY_ENABLED);
            storage.remove(KEY_FINGERPRINT);
            storage.remove(KEY_AUTO_TIME);
            storage.commitTransaction();
        }
        locked = false;
    }

    /**
     * Milliseconds the app may stay in the background before it locks; 0 locks at once.
     */
    public long getAutoLockTime() {
        Storage storage = storage();
        return storage == null ? 0 : storage.getLong(KEY_AUTO_TIME, 0);
    }

    public void setAutoLockTime(long autoLockTime) {
        Storage storage = storage();
        if (storage != null) {
            storage.putLong(KEY_AUTO_TIME, autoLockTime);
        }
    }

    // ------------------------------------------------------------------ locking

    /**
     * The next return of this activity class from the background is not locked. Called right
     * before handing the user to another app.
     */
    public synchronized void skipLockOnce(Class<?> activityClass) {
        if (activityClass != null) {
            skipOnce.add(activityClass.getName());
        }
    }

    /**
     * The lock page accepted the password or fingerprint.
     */
    public void unlock() {
        locked = false;
    }

    private synchronized boolean consumeSkip(Activity activity) {
        return skipOnce.remove(activity.getClass().getName());
    }

    private boolean shouldLock(Activity activity) {
        // The skip is used up by this return whatever else decides.
        boolean skip = consumeSkip(activity);
        if (activity instanceof LockActivity || !isLockEnabled()) {
            return false;
        }
        if (locked) {
            return true;
        }
        if (skip) {
            return false;
        }
        if (backgroundSince < 0) {
            return coldStart;
        }
        return SystemClock.elapsedRealtime() - backgroundSince >= getAutoLockTime();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!seenAnyActivity) {
            coldStart = true;
        }
        seenAnyActivity = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        seenAnyActivity = true;
        boolean returning = startedActivities.isEmpty() && !configChanging;
        configChanging = false;
        startedActivities.add(activity);
        if (returning && shouldLock(activity)) {
            locked = true;
            coldStart = false;
            Intent intent = new Intent(activity, LockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        seenAnyActivity = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        seenAnyActivity = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        seenAnyActivity = true;
        // A page started before this instance was made is not tracked and does not count.
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            configChanging = activity.isChangingConfigurations();
            if (!configChanging) {
                backgroundSince = SystemClock.elapsedRealtime();
                coldStart = false;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivities.remove(activity);
    }
}
