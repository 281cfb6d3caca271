/*
 * Static facade that forwards every log call to one ILogger. That logger is a DefaultLogger until
 * init replaces it. A volatile debug flag gates the two IfEnabled variants, and both release and
 * logException turn it off.
 */
package com.cybezo.ext.log;

import android.content.Context;

import com.cybezo.ext.log.core.DefaultLogger;
import com.cybezo.ext.log.core.ILogger;
import com.cybezo.ext.log.model.LogModel;

public final class Witness {

	/**
	 * Volatile so a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean debugEnabled;
	private static ILogger logger = new DefaultLogger();

	public static void init(Context context, ILogger logger) {
		// A null logger falls back to a fresh DefaultLogger, and whichever logger is chosen is
		// initialised with the context before use.
		Witness.logger = (null == logger) ? new DefaultLogger() : logger;
		Witness.logger.init(context);
	}

	public static void logVerbose(LogModel model) {
		logger.verbose(model.getTag(), model.getMessage());
	}

	public static void logDebug(LogModel model) {
		logger.debug(model.getTag(), model.getMessage());
	}

	public static void logInfo(LogModel model) {
		logger.info(model.getTag(), model.getMessage());
	}

	public static void logWarning(LogModel model) {
		logger.warn(model.getTag(), model.getMessage());
	}

	public static void logError(LogModel model) {
		logger.error(model.getTag(), model.getMessage());
	}

	/**
	 * Unlike the other model variants, this one logs the model's toString rather than its message.
	 */
	public static void logDebugIfEnabled(LogModel model) {
		if (debugEnabled) {
			logger.debug(model.getTag(), model.toString());
		}
	}

	public static void logVerbose(String tag, String message) {
		logger.verbose(tag, message);
	}

	public static void logDebug(String tag, String message) {
		logger.debug(tag, message);
	}

	public static void logInfo(String tag, String message) {
		logger.info(tag, message);
	}

	public static void logWarning(String tag, String message) {
		logger.warn(tag, message);
	}

	public static void logError(String tag, String message) {
		logger.error(tag, message);
	}

	public static void logDebugIfEnabled(String tag, String message) {
		if (debugEnabled) {
			logger.debug(tag, message);
		}
	}

	/**
	 * Always flushes; only a true argument also turns debug logging off.
	 */
	public static void release(boolean shut) {
		logger.flush();
		if (shut) {
			setDebugEnabled(false);
		}
	}

	/**
	 * After forwarding the throwable, debug logging is switched off, so later logDebugIfEnabled
	 * calls are dropped until it is re-enabled.
	 */
	public static void logException(Throwable throwable) {
		logger.logException(throwable);
		setDebugEnabled(false);
	}

	public static void release() {
		release(true);
	}

	public static void setContextInfo(Context context, String key, String value) {
		logger.setUserProperty(context, key, value);
	}

	public static void setContextName(Context context, String contextName) {
		logger.setUserId(context, contextName);
	}

	public static void start(Context context) {
		logger.start(context);
	}

	public static void setDebugEnabled(boolean debugEnabled) {
		Witness.debugEnabled = debugEnabled;
	}
}
