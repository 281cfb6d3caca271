/*
 * Exception type that only wraps a cause, passed to Exception.
 */
package com.cybezo.io.encryption

class EncryptException(cause:Throwable):Exception(cause)
