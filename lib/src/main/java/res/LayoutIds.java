package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class LayoutIds {
    public static final int cameraFragment = R.layout.camera_fragment;
    public static final int processing = R.layout.processing;
    public static final int resultFragment = R.layout.result_fragment;
}
