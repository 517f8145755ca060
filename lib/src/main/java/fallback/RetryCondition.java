/*
 * Parameterless boolean check, used as a retry condition.
 */
package fallback;

public interface RetryCondition {
    boolean check();
}
