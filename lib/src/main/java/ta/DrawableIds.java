package ta;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class DrawableIds {
    public static final int animatedIcon = R.drawable.spinner_animated;
    public static final int faceDrawable = R.drawable.face_outline;
    public static final int fallbackDrawable = R.drawable.oval_outline;
}
