/*
 * Fans each logging call out to its child loggers in list order, adding no filtering or formatting
 * of its own. The children sit in a CopyOnWriteArrayList, so loggers can be added or removed while
 * other threads log, and every loop walks a snapshot taken when it starts. tag() forwards the tag
 * to each child; children such as AbstractLogger then keep it per thread until their next logging
 * call.
 */
package logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeLogger implements Logger {

    /**
     * Public, so it can also be changed directly, bypassing the duplicate check in addLogger.
     */
    public CopyOnWriteArrayList<Logger> loggers = new CopyOnWriteArrayList<Logger>();

    /**
     * Counts the registered children; with zero, every call here does nothing.
     */
    public int count() {
        return loggers.size();
    }

    @Override
    public void log(int priority, String message, Object... args) {
        // An exception from one child propagates out of the loop, and the children after it do not
        // receive the call.
        for (Logger logger : loggers) {
            logger.log(priority, message, args);
        }
    }

    @Override
    public void debug(Throwable t) {
        for (Logger logger : loggers) {
            logger.debug(t);
        }
    }

    @Override
    public void debug(String message, Object... args) {
        for (Logger logger : loggers) {
            logger.debug(message, args);
        }
    }

    @Override
    public void debug(Throwable throwable, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.debug(throwable, message, args);
        }
    }

    @Override
    public void logWithThrowable(int priority, Throwable throwable, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.logWithThrowable(priority, throwable, message, args);
        }
    }

    @Override
    public void info(Throwable throwable, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.info(throwable, message, args);
        }
    }

    @Override
    public void info(Throwable t) {
        for (Logger logger : loggers) {
            logger.info(t);
        }
    }

    @Override
    public void verbose(String message, Object... args) {
        for (Logger logger : loggers) {
            logger.verbose(message, args);
        }
    }

    @Override
    public void error(String message, Object... args) {
        for (Logger logger : loggers) {
            logger.error(message, args);
        }
    }

    /**
     * Returns this composite rather than a child, so the chained call is fanned out again and each
     * AbstractLogger child consumes the tag it was just given.
     */
    @Override
    public Logger tag(String tag) {
        for (Logger logger : loggers) {
            logger.tag(tag);
        }
        return this;
    }

    @Override
    public void warn(String message, Object... args) {
        for (Logger logger : loggers) {
            logger.warn(message, args);
        }
    }

    /**
     * Throws UnsupportedOperationException; each child decides filtering for itself when it logs.
     */
    @Override
    public boolean isLoggable(String tag, int level) {
        throw new UnsupportedOperationException("LoggerList isLoggable method unsupported");
    }

    @Override
    public void wtf(String message, Object... args) {
        for (Logger logger : loggers) {
            logger.wtf(message, args);
        }
    }

    @Override
    public void wtf(Throwable t) {
        for (Logger logger : loggers) {
            logger.wtf(t);
        }
    }

    @Override
    public void wtf(Throwable throwable, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.wtf(throwable, message, args);
        }
    }

    @Override
    public void error(Throwable throwable) {
        for (Logger logger : loggers) {
            logger.error(throwable);
        }
    }

    @Override
    public void verbose(Throwable t) {
        for (Logger logger : loggers) {
            logger.verbose(t);
        }
    }

    @Override
    public void info(String message, Object... args) {
        for (Logger logger : loggers) {
            logger.info(message, args);
        }
    }

    @Override
    public void error(Throwable throwable, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.error(throwable, message, args);
        }
    }

    @Override
    public void logThrowable(int priority, Throwable t) {
        for (Logger logger : loggers) {
            logger.logThrowable(priority, t);
        }
    }

    @Override
    public void verbose(Throwable t, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.verbose(t, message, args);
        }
    }

    @Override
    public void warn(Throwable throwable) {
        for (Logger logger : loggers) {
            logger.warn(throwable);
        }
    }

    @Override
    public void warn(Throwable throwable, String message, Object... args) {
        for (Logger logger : loggers) {
            logger.warn(throwable, message, args);
        }
    }

    /**
     * addIfAbsent compares with equals, so a logger already present is not added a second time and
     * false is returned.
     */
    public boolean addLogger(Logger l) {
        return loggers.addIfAbsent(l);
    }

    /**
     * Returns a read-only copy; loggers added or removed later do not show up in it.
     */
    public List<Logger> getLoggers() {
        return Collections.unmodifiableList(new ArrayList<Logger>(loggers));
    }

    /**
     * Removes the first equal logger; returns false when none is present.
     */
    public boolean removeLogger(Logger l) {
        return loggers.remove(l);
    }
}
