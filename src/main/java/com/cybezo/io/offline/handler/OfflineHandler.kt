/*
 * Base class that owns a record and its listener and moves the record through its lifecycle
 * states. Subclasses override start, cancel and pause, and they must call super (CallSuper). The
 * helpers let subclasses classify errors and skip work once a record has finished.
 */
package com.cybezo.io.offline.handler

import android.support.annotation.CallSuper
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.cybezo.net.NetworkException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

abstract class OfflineHandler(internal val record: NewOfflineRecord,
                              internal val listener: OfflineInternalListener) {
    @CallSuper
    open fun start() {
        record.setState(OfflineState.ready_for_offline)
        listener.onReadyForOffline(record)
    }

    @CallSuper
    open fun cancel() {
        record.setState(OfflineState.canceled)
    }

    @CallSuper
    open fun pause() {
        record.encrypted = 0
        record.setState(OfflineState.paused)
    }

    /**
     * Connection, DNS, socket and SSL exceptions count as network errors, as does a
     * NetworkException of type exception_know_host.
     */
    internal fun isNetworkError(e: Exception): Boolean {
        return e is ConnectException ||
                e is UnknownHostException ||
                e is java.net.SocketException ||
                e is SSLException ||
                (e is NetworkException && e.exceptionType == NetworkException.NetExcep.exception_know_host)
    }

    /**
     * Whether a state counts as finished is decided by OfflineState.isFinished.
     */
    internal fun isFinished(): Boolean {
        return OfflineState.isFinished(record.getState())
    }
}
