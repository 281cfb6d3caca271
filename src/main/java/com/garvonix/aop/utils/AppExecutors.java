package com.garvonix.aop.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The app's shared executors.
 */
public final class AppExecutors {

    private static volatile AppExecutors sInstance;

    private final Executor mainThread;

    private AppExecutors() {
        mainThread = new MainThreadExecutor();
    }

    public static AppExecutors get() {
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }
        return sInstance;
    }

    /**
     * Posts each command to the main looper; it runs later even when called on the main thread.
     */
    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
