/*
 * Immutable wrapper for a name that is sent to the service as is.
 */
package model;

/**
 * A face attribute or quality check, known to the service by its name.
 */
public final class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
