package app.detector;

/**
 * One person/group command: the command code in data, the target id in sessionId, the JSON body in
 * payload, the page in width and the page size in height (null = no paging).
 */
final class CoreRequest {
    int data;
    String sessionId;
    String payload;
    Integer width;
    Integer height;
}
