/*
 * A mutable holder that callers in this package fill field by field before sending; nothing is
 * validated.
 */
package app.detector;

/**
 * One person/group command: the command code in data, the target id, the JSON body in payload, and
 * the page and page size (null = no paging).
 */
final class CoreRequest {
    int data;
    String id;
    String payload;
    Integer page;
    Integer size;
}
