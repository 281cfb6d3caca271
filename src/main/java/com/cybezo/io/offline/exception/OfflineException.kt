/*
 * An exception type that only wraps a cause and has no message of its own.
 */
package com.cybezo.io.offline.exception

class OfflineException(cause: Throwable): Exception(cause)
