/*
 * Shared base for capture activities. It keeps the camera fragment, the text override hook and one
 * attempt's video encoder. A "finishActivity" broadcast receiver lives from onCreate to onDestroy.
 * The encoder helpers all do nothing while videoEncoder is null. Frames pass through
 * dispatchPreviewFrame, startRecording sizes the video from the camera fragment, and endSession
 * tags the finished video with the attempt outcome.
 */
package camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import callback.ConfigCallback;

import video.VideoEncoder;

/**
 * Base of the capture screens: the camera fragment, the per-run text hook, the video of one
 * attempt, and the "finishActivity" broadcast that closes the screen.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected CameraFragment cameraFragment;
    protected ConfigCallback captureSession;
    /** 1 when the attempt was closed (close button, back). */
    protected int resultCode;
    /** 0 portrait, 1 reverse landscape, 2 landscape. */
    protected int orientation;
    protected boolean encoderReady;
    protected VideoEncoder videoEncoder;
    /** Video tag of the attempt: 0 default, 2 timeout, 3 inactive. */
    protected int state;
    protected boolean uploadEnabled;
    protected boolean doRecordLiveness;

    /**
     * Any "finishActivity" broadcast that reaches this receiver closes the screen, whatever extras
     * it carries.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("finishActivity");
        // The exported flag overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, and older releases use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This mirrors the registration in onCreate; a receiver still registered when the activity
        // is destroyed would be leaked.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /** Records the next session only when recording is wanted and the device can encode it. */
    protected final void prepareEncoder(boolean recordingWanted) {
        encoderReady = recordingWanted && VideoEncoder.isSupported();
    }

    /** End of one attempt: closes its video, which is then reported to the encoder's callback. */
    protected void endSession() {
        if (videoEncoder != null) {
            // A closed attempt always tags the video 1, whatever state holds. Otherwise the state
            // tag passes through, so a timeout sends 2.
            videoEncoder.finish(resultCode == 1 ? 1 : state);
        }
    }

    protected void dispatchPreviewFrame(byte[] data) {
        if (videoEncoder != null) {
            videoEncoder.encode(data);
        }
    }

    protected void startRecording() {
        if (videoEncoder != null && cameraFragment != null) {
            // Width, height and sensor orientation are read from the fragment at call time, so the
            // video takes the camera's current frame geometry.
            videoEncoder.start(cameraFragment.getImageWidth(), cameraFragment.getImageHeight(), cameraFragment.getSensorOrientation());
        }
    }

    protected void releaseResources() {
        if (videoEncoder != null) {
            videoEncoder.release();
        }
    }
}
