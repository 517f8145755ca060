package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class ColorIds {
    public static final int lightToolbarTint = R.color.lightToolbarTint;
}
