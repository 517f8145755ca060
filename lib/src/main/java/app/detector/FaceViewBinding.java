/*
 * Looks up the capture screen's views once, after inflating face_capture_activity, and keeps them
 * in final fields so callers need no repeated findViewById. inflate is the only way to create one.
 * It inflates without a parent and without attaching, so the caller has to add getRoot to a
 * hierarchy itself.
 */
package app.detector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.view.FaceAreaView;
import com.ralnevio.facesdk.view.SectorAnimationView;

/**
 * Views of the capture screen layout.
 */
public final class FaceViewBinding {

    private final View rootView;
    /**
     * A view missing from the layout leaves its field null, because findViewById returns null.
     */
    public final FaceAreaView faceAreaView;
    public final SectorAnimationView animationView;
    public final ViewGroup headerLayout;
    public final ViewGroup footerLayout;
    public final View topLayout;
    public final View bottomLayout;
    public final View contentLayout;
    /** Camera preview host. */
    public final View bottomFrame;
    /** UI fragment host. */
    public final View leftFrame;
    /** Processing / result fragment host. */
    public final View rightFrame;
    public final LayoutBinding overlayBinding;

    private FaceViewBinding(View root) {
        this.rootView = root;
        this.faceAreaView = root.findViewById(R.id.faceAreaView);
        this.animationView = root.findViewById(R.id.animationView);
        this.headerLayout = root.findViewById(R.id.headerLayout);
        this.footerLayout = root.findViewById(R.id.footerLayout);
        this.topLayout = root.findViewById(R.id.topLayout);
        this.bottomLayout = root.findViewById(R.id.bottomLayout);
        this.contentLayout = root.findViewById(R.id.contentLayout);
        // These field names differ from the ids: bottomFrame is cameraContainer, leftFrame is
        // uiContainer, and rightFrame is container, the same id that FragmentIds.container
        // exposes.
        this.bottomFrame = root.findViewById(R.id.cameraContainer);
        this.leftFrame = root.findViewById(R.id.uiContainer);
        this.rightFrame = root.findViewById(R.id.container);
        // LayoutBinding is bound to the view found under the id root.
        this.overlayBinding = LayoutBinding.bind(root.findViewById(R.id.root));
    }

    public static FaceViewBinding inflate(LayoutInflater inflater) {
        return new FaceViewBinding(inflater.inflate(R.layout.face_capture_activity, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
