package request;

import model.Attribute;

/**
 * A quality check against a background colour, ARGB in the low 32 bits.
 */
public class ColorAttribute extends QualityAttribute {
    private final Long color;

    public ColorAttribute(Attribute attribute, Range defaultRange, Long color) {
        super(attribute, defaultRange);
        this.color = color;
    }

    public Long getColor() {
        return color;
    }
}
