/*
 * Connects the service call to typed results. execute hands the CoreRequest to
 * ApiService.fetchAsync, and the ResponseStatus that comes back goes to handleResponse.
 * handleResponse either reports the failure or parses json according to the type fixed at
 * construction. Because type and session never change, one executor parses every request it runs
 * the same way. Both outcomes reach the caller only through the CommandCallback, and a null
 * callback drops them.
 */
package app.detector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gb.GroupItem;
import gb.ImageItem;
import gb.PagedList;
import gb.PersonItem;
import gb.PersonMatch;
import callbacks.CommandCallback;

/**
 * Runs a core request through the ApiService and converts the JSON body into the model chosen by
 * type.
 */
public final class CommandExecutor {
    final ApiService session;
    /**
     * Chooses the model in parseResponse; values other than 0 to 7 give a null result.
     */
    final int type;

    public CommandExecutor(int type, ApiService session) {
        this.type = type;
        this.session = session;
    }

    public final void execute(final CoreRequest request, final CommandCallback callback) {
        // Each call captures its own callback in the lambda passed to fetchAsync.
        session.fetchAsync(request, detectionResult -> handleResponse(callback, detectionResult));
    }

    /**
     * Unsuccessful results go to onError and parsed ones to onSuccess, both skipped when callback
     * is null. Parse errors are logged and reported with their message.
     */
    private void handleResponse(final CommandCallback callback, final ResponseStatus result) {
        // Only success picks the branch, so a successful result with null json reaches onSuccess
        // with null.
        boolean success = result.success;

        final String failureMessage;

        if (!success) {
            // A null json gives fixed text instead of getMessage.
            failureMessage = result.json == null ? "Response json in null" : result.getMessage();
            if (callback != null) callback.onError(failureMessage);
            return;
        }

        try {
            // A JSONException from malformed json, or any exception thrown by a fromJson, is
            // caught below.
            Object data = parseResponse(result.json);
            if (callback != null) callback.onSuccess(data);
        } catch (Exception e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    /**
     * Type 7 gives UTF-8 encoded text; 0, 3 and 5 a person, image or group; 6 a list of matches
     * from "persons". Types 1, 2 and 4 give paged persons, images or groups from "items". Unknown
     * types and null json give null.
     */
    protected final Object parseResponse(final String json) throws JSONException {
        if (json == null) return null;

        int i = 0;
        switch (type) {
            case 7:
                // The body text is handed over without being parsed as JSON.
                return Utf8Encoder.encodeUtf8(json);
            case 0:
                return PersonItem.fromJson(new JSONObject(json));
            case 3:
                return ImageItem.fromJson(new JSONObject(json));
            case 5:
                return GroupItem.fromJson(new JSONObject(json));

            case 6: {
                ArrayList<PersonMatch> list = new ArrayList<>();
                // For example, {"persons":[]} or a body with no persons key gives an empty list.
                JSONArray items = new JSONObject(json).optJSONArray("persons");
                // A missing array gives an empty list, and entries that parse to null are skipped.
                if (items != null)
                    for (; i < items.length(); i++) {
                        PersonMatch item = PersonMatch.fromJson(items.optJSONObject(i));
                        if (item != null) list.add(item);
                    }
                return list;
            }
            case 1: {
                // Cases 1, 2 and 4 differ only in the item model. For example,
                // {"items":[],"totalPages":3,"page":1} gives an empty page reporting 3 total pages
                // and page 1.
                PagedList page = new PagedList();
                ArrayList<PersonItem> list = new ArrayList<>();
                JSONObject object = new JSONObject(json);
                JSONArray items = object.optJSONArray("items");
                if (items != null)
                    for (; i < items.length(); i++) {
                        PersonItem item = PersonItem.fromJson(items.optJSONObject(i));
                        if (item != null) list.add(item);
                    }
                page.setItems(list);
                // A missing totalPages or page becomes 0 through optInt.
                page.setTotalPages(object.optInt("totalPages"));
                page.setPage(object.optInt("page"));
                return page;
            }
            case 2: {
                PagedList page = new PagedList();
                ArrayList<ImageItem> list = new ArrayList<>();
                JSONObject object = new JSONObject(json);
                JSONArray items = object.optJSONArray("items");
                if (items != null)
                    for (; i < items.length(); i++) {
                        ImageItem item = ImageItem.fromJson(items.optJSONObject(i));
                        if (item != null) list.add(item);
                    }
                page.setItems(list);
                page.setTotalPages(object.optInt("totalPages"));
                page.setPage(object.optInt("page"));
                return page;
            }
            case 4: {
                PagedList page = new PagedList();
                ArrayList<GroupItem> list = new ArrayList<>();
                JSONObject object = new JSONObject(json);
                JSONArray items = object.optJSONArray("items");
                if (items != null)
                    for (; i < items.length(); i++) {
                        GroupItem item = GroupItem.fromJson(items.optJSONObject(i));
                        if (item != null) list.add(item);
                    }
                page.setItems(list);
                page.setTotalPages(object.optInt("totalPages"));
                page.setPage(object.optInt("page"));
                return page;
            }
        }
        return null;
    }
}
