package net.zensanix.data;

/**
 * Java-side access to the app-wide {@link Logger} (Logger.instance). Callers reach it through
 * holder (also named Holder and Companion) or the static getInstance(); every call is forwarded to
 * the logger that is current at the time of the call.
 */
public final class Logger2 implements Logger {

    public static final Logger2 instance = new Logger2();

    public static final Holder holder = new Holder();
    public static final Holder Holder = holder;
    public static final Holder Companion = holder;

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return instance;
    }

    public static final class Holder {
        public Logger2 getInstance() {
            return instance;
        }

        public void setInstance(Logger logger) {
            Logger.Companion.setInstance(logger);
        }
    }

    @Override
    public void logInfo(String tag, String message) {
        Logger.Companion.getInstance().logInfo(tag, message);
    }

    @Override
    public void logInfoWithException(String tag, String message, Exception e) {
        Logger.Companion.getInstance().logInfoWithException(tag, message, e);
    }

    @Override
    public void logThrowable(Throwable throwable) {
        Logger.Companion.getInstance().logThrowable(throwable);
    }

    @Override
    public void logError(String tag, String message) {
        Logger.Companion.getInstance().logError(tag, message);
    }

    @Override
    public void logErrorWithException(String tag, String message, Exception e) {
        Logger.Companion.getInstance().logErrorWithException(tag, message, e);
    }
}
