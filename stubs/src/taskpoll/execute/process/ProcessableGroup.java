/*
 * Stand-in for the taskpoll library (taskpoll.execute.*), which no package registry serves. Written from its
 * callers in the app: a small task runner that does work off the main thread and hands results back on it.
 */
package taskpoll.execute.process;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tasks that run one after another, in the order added, on one worker thread. Each member's result or error is
 * delivered on the main thread as soon as that member finishes; a failing member does not stop the ones after
 * it.
 */
public class ProcessableGroup<T> {

    private final List<BaseProcessable<T>> members = new ArrayList<>();

    @SafeVarargs
    public final void add(BaseProcessable<T>... processables) {
        members.addAll(Arrays.asList(processables));
    }

    /**
     * Called by TaskBuilder on a worker thread.
     */
    public final void runIn(Handler resultHandler, AtomicBoolean cancelled) {
        for (BaseProcessable<T> member : new ArrayList<>(members)) {
            if (cancelled.get()) {
                return;
            }
            member.runIn(member.getParam(), resultHandler, cancelled);
        }
    }
}
