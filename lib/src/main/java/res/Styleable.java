package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class Styleable {
    public static final int FACE_AREA_STYLE = R.style.FaceAreaStyle;
}
