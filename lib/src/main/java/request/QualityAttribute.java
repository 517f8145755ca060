package request;

import model.Attribute;

/**
 * A quality check by name, with its default range and an optional range of the caller's own.
 */
public class QualityAttribute {
    private final Attribute attribute;
    private final Range defaultRange;
    private Range range;

    public QualityAttribute(Attribute attribute, Range defaultRange) {
        this.attribute = attribute;
        this.defaultRange = defaultRange;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public Range getRange() {
        return range;
    }

    public QualityAttribute setRange(Range range) {
        this.range = range;
        return this;
    }

    public Range getDefaultRange() {
        return defaultRange;
    }
}
