/*
 * Sorts throwables into network or timeout failures by their type alone.
 */
package com.cybezo.ext.exception

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import kotlin.jvm.JvmStatic

import org.apache.http.conn.ConnectTimeoutException

object ExceptionUtils {

    @JvmStatic fun isNetworkError(ex: Throwable):Boolean{
        // Both timeout types count as network errors, and any other exception type returns false.
        return if(isTimeoutError(ex)){
            true
        }else (ex is ConnectException
                || ex is UnknownHostException
                || ex is SocketException
                || ex is SSLException)
    }

    @JvmStatic fun isTimeoutError(ex: Throwable):Boolean{
        return (ex is ConnectTimeoutException
                || ex is SocketTimeoutException)
    }
}
