package com.garmelin.snowglobe.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Sends java.util.logging records to android's log under one tag.
 */
public final class LogCatHandler extends Handler {

    private final String tag;

    private LogCatHandler(final String tag) {
        this.tag = tag;
        setFormatter(new LogRecordFormatter());
    }

    /**
     * Replaces the root logger's handlers with one that logs under the given tag.
     */
    public static void install(final String tag) {
        // The root logger is the parent of every logger, so records from loggers with no handler
        // of their own end up here.
        final Logger root = LogManager.getLogManager().getLogger("");
        // Old handlers go first so records are not printed by them as well; calling install again
        // still leaves a single LogCatHandler.
        for (final Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new LogCatHandler(tag));
    }

    /**
     * SEVERE logs as an error, WARNING as a warning, INFO as info, FINE as debug, lower as verbose.
     */
    private static int priority(final Level level) {
        final int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        }
        if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        }
        if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        }
        // FINE itself maps to debug; FINER, FINEST and ALL fall through to verbose.
        return value >= Level.FINE.intValue() ? Log.DEBUG : Log.VERBOSE;
    }

    @Override
    public final void publish(final LogRecord record) {
        // A Handler's level starts at ALL, so unless it is changed, the loggers' levels alone
        // decide what gets printed.
        if (isLoggable(record)) {
            Log.println(priority(record.getLevel()), tag, getFormatter().format(record));
        }
    }

    /**
     * Log.println writes at once, so there is nothing to flush and nothing to release.
     */
    @Override
    public final void flush() {}

    @Override
    public final void close() {}
}
