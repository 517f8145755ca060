package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class Dimens {
    public static final int BORDER_WIDTH = R.dimen.borderWidth;
    public static final int HOLD_STILL_BORDER_WIDTH = R.dimen.holdStillBorderWidth;
    public static final int cameraShift = R.dimen.cameraShift;
    public static final int dotSize = R.dimen.dotSize;
    public static final int ovalPadding = R.dimen.ovalPadding;
    public static final int strokeWidth = R.dimen.strokeWidth;
}
