package request;

import java.util.List;

import model.Attribute;

/**
 * What a face detection computes besides the faces themselves.
 */
public final class ProcessParams {
    private final Boolean onlyCentralFace;
    private final List<Attribute> attributes;
    private final List<QualityAttribute> quality;
    private final CropParams crop;

    public ProcessParams(Boolean onlyCentralFace, List<Attribute> attributes, List<QualityAttribute> quality, CropParams crop) {
        this.onlyCentralFace = onlyCentralFace;
        this.attributes = attributes;
        this.quality = quality;
        this.crop = crop;
    }

    public Boolean getOnlyCentralFace() {
        return onlyCentralFace;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<QualityAttribute> getQuality() {
        return quality;
    }

    public CropParams getCrop() {
        return crop;
    }
}
