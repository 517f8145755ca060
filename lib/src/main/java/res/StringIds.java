/*
 * Resource ids for the strings of the capture and result screens, each mapped to a string in the
 * library's R class.
 */
package res;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class StringIds {
    public static final int RESTART_MESSAGE = R.string.RESTART_MESSAGE;
    /**
     * Points at the same resource as retrySubtitle below, so both names show the same text;
     * changing one mapping leaves the other as it is.
     */
    public static final int RESULT_SUBTITLE = R.string.retrySubtitle;
    /**
     * Points at the same resource as retryTitle below, so both names show the same text; changing
     * one mapping leaves the other as it is.
     */
    public static final int RESULT_TITLE = R.string.retryTitle;
    public static final int START_MESSAGE = R.string.START_MESSAGE;
    public static final int cameraHint = R.string.cameraHint;
    public static final int cameraOpenFailed = R.string.cameraOpenFailed;
    public static final int cancelText = R.string.cancelText;
    public static final int closeText = R.string.closeText;
    /**
     * This is the same resource that ta.StringIds exposes as qualityHint.
     */
    public static final int environmentHint = R.string.environmentHint;
    public static final int fitFaceMessage = R.string.fitFaceMessage;
    public static final int footerSubtitleText = R.string.footerSubtitleText;
    public static final int footerTitleText = R.string.footerTitleText;
    public static final int holdStillMessage = R.string.holdStillMessage;
    public static final int lowBrightnessMessage = R.string.lowBrightnessMessage;
    public static final int moveAwayMessage = R.string.moveAwayMessage;
    public static final int moveCloserMessage = R.string.moveCloserMessage;
    public static final int noFaceMessage = R.string.noFaceMessage;
    public static final int processingMessage = R.string.processingMessage;
    public static final int processingTitle = R.string.processingTitle;
    public static final int removeOcclusionMessage = R.string.removeOcclusionMessage;
    public static final int retryButton = R.string.retryButton;
    public static final int retrySubtitle = R.string.retrySubtitle;
    public static final int retryTitle = R.string.retryTitle;
    /**
     * This is the same resource that ta.StringIds exposes as appearanceHint.
     */
    public static final int subjectHint = R.string.subjectHint;
    public static final int subtitleText = R.string.subtitleText;
    public static final int titleText = R.string.titleText;
    public static final int turnHeadMessage = R.string.turnHeadMessage;
}
