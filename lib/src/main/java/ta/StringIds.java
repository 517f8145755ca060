package ta;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class StringIds {
    public static final int appearanceHint = R.string.subjectHint;
    public static final int qualityHint = R.string.environmentHint;
}
