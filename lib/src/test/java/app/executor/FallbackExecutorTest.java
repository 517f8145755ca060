/*
 * Checks FallbackExecutor's rejection handling with a recorder list: the retry check, fallback and
 * error reporter lambdas each append to seen, so the recorded order shows which path ran.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;

public class FallbackExecutorTest {
    private final List<Object> seen = new ArrayList<>();
    private final RejectedExecutionException rejected = new RejectedExecutionException("shut down");

    private FallbackExecutor executor(Executor delegate, boolean retry) {
        return new FallbackExecutor(delegate, () -> { seen.add("check"); return retry; },
                () -> seen.add("fallback"), e -> seen.add(e));
    }

    private void assertRethrown(FallbackExecutor executor) {
        try {
            executor.execute(() -> seen.add("ran"));
            fail("dispatch failure swallowed");
        } catch (RejectedExecutionException e) {
            assertSame(rejected, e);
        }
    }

    @Test
    public void runsOnDelegateAndOnRejectionFallsBackOrReportsThenRethrows() {
        executor(Runnable::run, true).execute(() -> seen.add("ran"));
        assertEquals(List.of("ran"), seen);

        seen.clear();
        // With the check returning true, a rejection runs fallback and is still rethrown as the
        // same exception; the task itself never ran.
        assertRethrown(executor(c -> { throw rejected; }, true));
        assertEquals(List.of("check", "fallback"), seen);

        seen.clear();
        // When the check returns false, the rejection goes to the reporter instead of fallback,
        // and is rethrown as well.
        assertRethrown(executor(c -> { throw rejected; }, false));
        assertEquals(List.of("check", rejected), seen);

        seen.clear();
        AssertionError error = new AssertionError("boom");
        try {
            // An Error other than a rejection passes straight through: no check, fallback or
            // report is recorded.
            executor(c -> { throw error; }, true).execute(() -> {});
            fail("error swallowed");
        } catch (AssertionError e) {
            assertSame(error, e);
        }
        assertEquals(List.of(), seen);
    }
}
