package com.cybezo.base.baseutils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * new Handler() binds to the Looper of the thread that constructs the timer. onTick and onFinish
 * run there, so that thread needs a Looper.
 */
public abstract class CountDownTimer {

    /**
     * 总量
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    final long countDownInterval;

    /**
     * boolean representing if the timer was cancelled
     */
    boolean cancelled = false;

    /**
     * For the countdown to work right, you need to keep track of the time until
     * the end
     */
    long stopTimeInFuture;


    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        cancelled = false;
        // A non-positive total calls onFinish at once, inside start, with no onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // elapsedRealtime does not jump when the wall clock is changed.
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG_TICK = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                // A tick already dispatched when cancel runs still arrives, so this flag stops it.
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;
                    if (millisLeft < countDownInterval) {
                        // just delay until done
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        delay = countDownInterval - lastTickDuration;
                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) {
                            delay += countDownInterval;
                        }
                    }
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };
}
