package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class DrawableIds {
    public static final int GLOW_DRAWABLE = R.drawable.glow;
    public static final int backHintBackground = R.drawable.hint_background_back;
    public static final int frontHintBackground = R.drawable.hint_background_front;
}
