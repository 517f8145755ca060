package app.executor;

import java.util.concurrent.Executor;

import fallback.ErrorReporter;
import fallback.FallbackAction;
import fallback.RetryCondition;

// Wraps another executor. When dispatching to it fails, runs the fallback action if the
// check passes, otherwise reports the error; the error is rethrown in both cases.
public final class FallbackExecutor implements Executor {

    public final Executor delegate;
    public final RetryCondition fallbackCheck;
    public final FallbackAction onFallback;
    public final ErrorReporter errorHandler;

    public FallbackExecutor(Executor delegate, RetryCondition fallbackCheck, FallbackAction onFallback, ErrorReporter errorHandler) {
        this.delegate = delegate;
        this.fallbackCheck = fallbackCheck;
        this.onFallback = onFallback;
        this.errorHandler = errorHandler;
    }

    /**
     * Only RuntimeException is handled. Errors pass straight through with neither the fallback nor
     * a report.
     */
    @Override
    public void execute(Runnable command) {
        try {
            delegate.execute(command);
        } catch (RuntimeException e) {
            if (fallbackCheck.check()) {
                onFallback.run();
            } else {
                errorHandler.report(e);
            }
            // The same exception is rethrown after either branch, so the caller still sees the
            // dispatch failure even when the fallback ran.
            throw e;
        }
    }
}
