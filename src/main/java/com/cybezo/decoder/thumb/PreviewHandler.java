/*
 * Runs preview tasks on the handler's thread and keeps a list of at most two tasks: one started
 * task in slot 0 and one pending task in slot 1. enqueue posts a task at once only when the list
 * is empty, and otherwise overwrites the pending slot; preempt removes every task and posts the
 * new one. The list shrinks only through cancel, cancelById or preempt. A pending task therefore
 * moves up and is posted 100 ms later only when the task ahead of it is cancelled.
 */
package com.cybezo.decoder.thumb;

import android.os.Handler;

import java.util.ArrayList;

public class PreviewHandler extends Handler
{
	public static abstract class CancelalbeRunnable implements Runnable
	{

		public int taskId;
		public State state;

		/**
		 * A new task starts as waitting; enqueue and preempt mark it running when they post it,
		 * and cancel or preempt mark it destoryed.
		 */
		public CancelalbeRunnable(int id)
		{
			this.taskId = id;
			state = State.waitting;
		}

		@Override
		public void run()
		{
			state = State.running;
			doWork();
		}

		public abstract void doWork();
	}

	enum State {
		waitting, running, destoryed
    }

	private ArrayList<CancelalbeRunnable> runnables = new ArrayList<CancelalbeRunnable>();
	private int currentId = -1;

	public PreviewHandler()
	{
		runnables.clear();
	}

	public void setCurrentId(int id)
	{
		currentId = id;
	}

	// Slot 0 holds the running task, slot 1 the single pending one (replaced by newer requests)
	public synchronized void enqueue(CancelalbeRunnable runnable)
	{
		currentId = -1;
		if (runnables.size() > 0)
		{
			if (runnables.size() > 1)
			{
				runnables.set(1, runnable);
			}
			else
			{
				runnables.add(1, runnable);
			}
		}
		else if (runnables.size() == 0)
		{
			runnable.state = State.running;
			runnables.add(0, runnable);
			post(runnable);
		}
		currentId = -1;
	}

	public synchronized void preempt(CancelalbeRunnable runnable)
	{
		currentId = runnable.taskId;
		// Each old task has its pending post removed and is marked destoryed, so the new task
		// starts with no earlier task still queued behind it.
		for (CancelalbeRunnable task : runnables)
		{
			task.state = State.destoryed;
			removeCallbacks(task);
		}
		runnables.clear();
		runnable.state = State.running;
		runnables.add(0, runnable);
		post(runnable);
		currentId = runnable.taskId;
	}

	public synchronized void cancel(CancelalbeRunnable runnable)
	{
		runnables.remove(runnable);
		runnable.state = State.destoryed;
		removeCallbacks(runnable);
		startNextWaiting();
	}

	/**
	 * Posts the head task only if it was never started, which is the case for a task moved up from
	 * the pending slot; a running head is left alone.
	 */
	private void startNextWaiting()
	{
		if (runnables.size() > 0 && runnables.get(0).state == State.waitting)
		{
			CancelalbeRunnable newRunnable = runnables.get(0);
			newRunnable.state = State.running;
			runnables.set(0, newRunnable);
			postDelayed(newRunnable, 100L);
		}
	}

	public synchronized void cancelById(int id)
	{
		for (int i = runnables.size() - 1; i >= 0; i--)
		{
			CancelalbeRunnable runnable = runnables.get(i);
			if (runnable != null && runnable.taskId == id)
			{
				cancel(runnable);
			}
		}
	}

	public int getCurrentId()
	{
		return currentId;
	}

	/**
	 * True only when the list is non-empty and no queued task carries id; an empty list gives
	 * false.
	 */
	public boolean isIdAvailable(int id)
	{
		if (runnables.size() == 0)
		{
			return false;
		}
		for (int i = 0; i < runnables.size(); i++)
		{
			CancelalbeRunnable runnable = runnables.get(i);
			if (runnable != null && runnable.taskId == id)
				return false;
		}
		return true;
	}

}
