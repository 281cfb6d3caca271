package com.cybezo.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main-thread work of one page. It observes the page's lifecycle: work waiting for a state runs
 * when the page reaches it, and everything still pending is dropped when the page is destroyed
 * or release is called.
 */
public class UIThreadManager implements LifecycleObserver {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Touched on the main thread only.
     */
    private final List<StateAction> waiting = new ArrayList<>();
    private volatile boolean released = false;

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, like Activity.runOnUiThread; otherwise it is
     * posted there.
     */
    public void post(Runnable runnable) {
        if (released || runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(new Guarded(runnable));
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (released || runnable == null) {
            return;
        }
        handler.postDelayed(new Guarded(runnable), delay);
    }

    /**
     * Runs the work on the main thread once owner is at least in state: at once if it already is,
     * otherwise when the lifecycle gets there. Work still waiting when owner is destroyed never
     * runs.
     */
    public void runWhenState(final LifecycleOwner owner, final Runnable runnable, final Lifecycle.State state) {
        if (released || runnable == null || owner == null || state == null) {
            return;
        }
        if (isMainThread()) {
            runOrWait(owner, runnable, state);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runOrWait(owner, runnable, state);
                }
            });
        }
    }

    private void runOrWait(LifecycleOwner owner, Runnable runnable, Lifecycle.State state) {
        if (released) {
            return;
        }
        Lifecycle.State current = owner.getLifecycle().getCurrentState();
        if (current == Lifecycle.State.DESTROYED) {
            return;
        }
        if (current.isAtLeast(state)) {
            runnable.run();
        } else {
            waiting.add(new StateAction(runnable, state));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.State current = owner.getLifecycle().getCurrentState();
        if (current == Lifecycle.State.DESTROYED) {
            waiting.clear();
            return;
        }
        if (waiting.isEmpty()) {
            return;
        }
        // Collected first, so work that queues more work while running does not disturb the loop.
        List<Runnable> ready = new ArrayList<>();
        Iterator<StateAction> iterator = waiting.iterator();
        while (iterator.hasNext()) {
            StateAction action = iterator.next();
            if (current.isAtLeast(action.state)) {
                ready.add(action.runnable);
                iterator.remove();
            }
        }
        for (Runnable runnable : ready) {
            if (released) {
                return;
            }
            runnable.run();
        }
    }

    /**
     * Drops all posted and waiting work; later calls are ignored.
     */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (isMainThread()) {
            waiting.clear();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    waiting.clear();
                }
            });
        }
    }

    private static class StateAction {
        final Runnable runnable;
        final Lifecycle.State state;

        StateAction(Runnable runnable, Lifecycle.State state) {
            this.runnable = runnable;
            this.state = state;
        }
    }

    /**
     * Skips the work if release came between posting and running.
     */
    private class Guarded implements Runnable {
        private final Runnable runnable;

        Guarded(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (!released) {
                runnable.run();
            }
        }
    }
}
