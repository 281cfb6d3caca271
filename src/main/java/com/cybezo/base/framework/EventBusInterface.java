/*
 * Receives EventBus events of type T, delivered on the main thread as set by Subscribe.
 */
package com.cybezo.base.framework;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收eventbus通知的几口
 */
public interface EventBusInterface<T> {

    @Subscribe(threadMode = ThreadMode.MAIN)
    void onEventBusNotify(T t);
}
