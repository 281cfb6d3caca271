/*
 * A presenter that runs the subclass's loadFromLibrary and loadFromNetwork as BaseProcessable
 * tasks on TaskBuilder's executor. Each result is delivered to onResult on the UI thread, with a
 * flag that tells a library result from a network one. A result is dropped when the page's
 * BaseActivity is null or finishing at delivery time. Errors are passed to the page's
 * handleException.
 */
package com.cybezo.base.framework.dataObtainer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.mvp.Presenter;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;
import taskpoll.execute.process.ProcessableGroup;

public abstract class TaskDataObtainer<T> extends Presenter implements ProcessorInterface<T> {

    @NonNull
    protected BasePageInterface page;
    /**
     * The loaders are created once per obtainer, and every startLoad call reuses them.
     */
    protected TaskDataObtainer<T>.LoadSourceFormLibrary libraryLoader = new LoadSourceFormLibrary();
    private TaskDataObtainer<T>.LoadSourceFormNetwork networkLoader = new LoadSourceFormNetwork();
    private ProcessableGroup<T> group;

    public TaskDataObtainer(@NonNull BasePageInterface page) {
        this.page = page;
    }

    public void startLoad(boolean loadFromLibrary, boolean loadFromNetwork) {
        if (loadFromLibrary && loadFromNetwork) {

            // When both sources are wanted, both loaders go into one group, library loader first,
            // and the group is executed as a single task.
            group = new ProcessableGroup<>();
            group.add(libraryLoader, networkLoader);

            TaskBuilder.getInstance().execute(group);
        } else if (loadFromLibrary) {
            TaskBuilder.getInstance().execute(libraryLoader);
        } else if (loadFromNetwork) {
            // When both flags are false, nothing is executed.
            TaskBuilder.getInstance().execute(networkLoader);
        }
    }

    public void reportError(Exception e) {
        page.handleException(e);
    }


    public Context getPageContext() {
        return page.getContext();
    }

    @Override
    public void onError(Exception e) {
        page.handleException(e);
    }

    @Override
    public abstract T loadFromNetwork() throws Exception;

    /**
     * Called on the UI thread; isFromLocalLibrary is true for a library result and false for a
     * network result.
     */
    public abstract void onResult(boolean isFromLocalLibrary, T result);

    private class LoadSourceFormNetwork extends BaseProcessable<T> {


        @Override
        protected T process(ProcessParam processParam) throws Exception {
            return TaskDataObtainer.this.loadFromNetwork();
        }


        @Override
        protected void onResult(ProcessParam processParam, final T t) {
            BaseActivity activity = page.getBaseActivity();
            // The activity is checked on the thread that delivers the result and is not checked
            // again inside the posted Runnable.
            if (activity != null && !activity.isFinishing())
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // False marks this result as coming from the network.
                        TaskDataObtainer.this.onResult(false, t);
                    }
                });
        }
    }

    private class LoadSourceFormLibrary extends BaseProcessable<T> {


        @Override
        protected T process(ProcessParam processParam) {
            return TaskDataObtainer.this.loadFromLibrary();
        }


        @Override
        protected void onResult(ProcessParam processParam, final T t) {
            BaseActivity activity = page.getBaseActivity();
            if (activity != null && !activity.isFinishing())
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // True marks this result as coming from the local library.
                        TaskDataObtainer.this.onResult(true, t);
                    }
                });
        }
    }

}
