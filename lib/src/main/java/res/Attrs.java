package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class Attrs {
    public static final int BLINKING_ANIMATION = R.styleable.NotificationTextView_showBlinkingAnimation;
    public static final int DARK_OVERLAY_COLOR = R.styleable.FaceAreaView_darkOverlayColor;
    public static final int[] FACE_AREA_ATTRS = R.styleable.FaceAreaView;
    public static final int LIGHT_OVERLAY_COLOR = R.styleable.FaceAreaView_lightOverlayColor;
    public static final int[] NOTIFICATION_ATTRS = R.styleable.NotificationTextView;
}
