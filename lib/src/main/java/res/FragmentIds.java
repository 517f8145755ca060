package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class FragmentIds {
    public static final int LIVENESS_CONTAINER = R.id.container;
    public static final int actionButton = R.id.actionButton;
    public static final int backButton = R.id.backButton;
    public static final int buttons = R.id.buttons;
    public static final int cameraContainer = R.id.cameraContainer;
    public static final int caption = R.id.caption;
    public static final int closeButton = R.id.closeButton;
    public static final int environmentHint = R.id.environmentHint;
    public static final int guidelineBottom = R.id.guidelineBottom;
    public static final int guidelineTop = R.id.guidelineTop;
    public static final int header = R.id.header;
    public static final int hint = R.id.hint;
    public static final int hintLabel = R.id.hintLabel;
    public static final int icon = R.id.icon;
    public static final int image = R.id.image;
    public static final int label = R.id.label;
    public static final int lightButton = R.id.lightButton;
    public static final int photo = R.id.photo;
    public static final int processingCloseButton = R.id.processingCloseButton;
    public static final int processingLayout = R.id.processingLayout;
    public static final int processingTitle = R.id.processingTitle;
    public static final int progressBar = R.id.progressBar;
    public static final int retryButton = R.id.retryButton;
    public static final int retryLayout = R.id.retryLayout;
    public static final int retrySubtitle = R.id.retrySubtitle;
    public static final int retryTitle = R.id.retryTitle;
    public static final int root = R.id.root;
    public static final int scrollView = R.id.scrollView;
    public static final int subjectHint = R.id.subjectHint;
    public static final int subtitle = R.id.subtitle;
    public static final int successImage = R.id.successImage;
    public static final int successLayout = R.id.successLayout;
    public static final int switchCameraButton = R.id.switchCameraButton;
    public static final int title = R.id.title;
    public static final int uiContainer = R.id.uiContainer;
}
