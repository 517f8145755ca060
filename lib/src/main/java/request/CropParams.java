package request;

import android.util.Size;

/**
 * A face crop to return: its type, output size, pad colour (ARGB) and whether to give the
 * original rectangle too.
 */
public final class CropParams {
    private final CropType type;
    private final Size size;
    private final Long padColor;
    private final Boolean returnOriginalRect;

    public CropParams(CropType type, Size size, Long padColor, Boolean returnOriginalRect) {
        this.type = type;
        this.size = size;
        this.padColor = padColor;
        this.returnOriginalRect = returnOriginalRect;
    }

    public CropType getType() {
        return type;
    }

    public Size getSize() {
        return size;
    }

    public Long getPadColor() {
        return padColor;
    }

    public Boolean getReturnOriginalRect() {
        return returnOriginalRect;
    }
}
