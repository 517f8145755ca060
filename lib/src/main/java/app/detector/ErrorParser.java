/*
 * Base type whose subclasses turn a JSON error object into an Exception.
 */
package app.detector;

import org.json.JSONObject;

abstract class ErrorParser {
    protected abstract Exception parseError(JSONObject object);
}
