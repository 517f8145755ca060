package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class IntegerIds {
    public static final int vibrateDuration = R.integer.vibrateDuration;
}
