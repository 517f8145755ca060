/*
 * Drives an android.hardware.Camera for a capture screen and shows its preview as a centre-cropped
 * SurfaceView. The camera opens in onResume and closes in onPause. open picks the camera id from
 * the arguments, sets the preview size, NV21 format and focus mode, then posts a readiness report
 * to the attached host. Every preview frame can be passed to the host, and convertFrame turns a
 * frame into RGB. The same Camera, CameraInfo and sizes are read by the torch, focus and layout
 * calls, so those calls do nothing or return fallbacks while the camera is closed.
 */
package camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ralnevio.facesdk.FaceSdk;

import hardware.CameraFacing;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * The camera (android.hardware.Camera) behind the capture screens. Opens the camera given by the
 * "cameraID" argument while resumed, shows its preview centre-cropped in the container, hands
 * every NV21 frame to the host (FaceCaptureListener) and reports each (re)open to it.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
    /**
     * Set only when the host context implements FaceCaptureListener; otherwise frames and
     * readiness reports are dropped.
     */
    private FaceCaptureListener listener;
    private Camera camera;
    /**
     * Filled by Camera.getCameraInfo in open before the camera opens, so facing and orientation
     * keep the last opened camera's values after close.
     */
    private final Camera.CameraInfo info = new Camera.CameraInfo();
    private int cameraId = -1;
    /**
     * Read only in open, so a change takes effect on the next open.
     */
    private boolean previewEnabled;
    private int requestedWidth = 1280;
    private int requestedHeight = 720;
    private int imageFormat = PixelFormat.RGB_888;
    private int imageWidth;
    private int imageHeight;
    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private FrameLayout container;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    public int getCameraCount(Context context) {
        return Camera.getNumberOfCameras();
    }

    public CameraFacing getFacing(Context context, int id) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraFacing.FRONT : CameraFacing.BACK;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public void setPreviewSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }

    /** Pixel format of convertFrame's output (PixelFormat.RGB_888 or RGB_565); kept for the host. */
    public void setImageFormat(int format) {
        imageFormat = format;
    }

    public int getCameraId() {
        // While closed, this returns the id that open would choose now.
        return camera != null ? cameraId : resolveCameraId();
    }

    /** Re-opens the preview on the given camera (also used to restart the same one). */
    public void setCameraId(int id) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt("cameraID", id);
        // setArguments is only called while the fragment's state is not saved. An existing bundle
        // is changed in place.
        if (getArguments() == null && !isStateSaved()) setArguments(args);
        // Reopens only if a camera is open; otherwise the next onResume picks up the new id.
        if (camera != null) {
            close();
            open();
        }
    }

    public CameraFacing getCameraFacing() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraFacing.FRONT : CameraFacing.BACK;
    }

    public boolean isMirrored() {
        return getCameraFacing() == CameraFacing.FRONT;
    }

    public int getSensorOrientation() {
        return info.orientation;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Always null here, like getIso and getAperture below.
     */
    public Float getExposureTime() {
        return null;
    }

    public Integer getIso() {
        return null;
    }

    public Float getAperture() {
        return null;
    }

    /** Horizontal field of view, degrees. */
    public float getHorizontalViewAngle() {
        // With no open camera the call throws, and the fallback 60 is returned.
        try {
            return camera.getParameters().getHorizontalViewAngle();
        } catch (RuntimeException e) {
            return 60f;
        }
    }

    /** Focal length, mm. */
    public float getFocalLength() {
        try {
            return camera.getParameters().getFocalLength();
        } catch (RuntimeException e) {
            return 4f;
        }
    }

    /** Focuses on a point in sensor space (see ImageUtils.rotatePoint). */
    public void setFocusPoint(Point point) {
        if (camera == null || previewWidth == 0 || previewHeight == 0) return;
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) return;
            // previewWidth and previewHeight follow the screen orientation, so for a 90 or 270
            // degree sensor they are swapped back into sensor orientation.
            boolean turned = info.orientation % 180 != 0;
            int width = turned ? previewHeight : previewWidth;
            int height = turned ? previewWidth : previewHeight;
            // Maps the point to the camera's -1000..1000 area space; x 360 on width 720 gives 0.
            // The clamp to ±900 keeps the 200-wide box inside that range.
            int x = clamp(point.x * 2000 / width - 1000, -900, 900);
            int y = clamp(point.y * 2000 / height - 1000, -900, 900);
            params.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(x - 100, y - 100, x + 100, y + 100), 1000)));
            camera.setParameters(params);
        } catch (RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    public boolean supportsTorch() {
        if (camera == null) return false;
        try {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void setTorchEnabled(boolean enabled) {
        if (camera == null) return;
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    /** True while the torch is on. */
    public boolean isTorchOn() {
        if (camera == null) return false;
        try {
            return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** NV21 frame to RGB, 3 bytes per pixel; null when the camera is closed or the frame is short. */
    public ByteBuffer convertFrame(byte[] nv21) {
        int width = imageWidth;
        int height = imageHeight;
        // NV21 needs width*height luma bytes plus half as many chroma bytes, so 1280x720 needs
        // 1,382,400 bytes.
        if (camera == null || nv21 == null || width == 0 || height == 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        byte[] rgb = new byte[width * height * 3];
        int frameSize = width * height;
        for (int row = 0, out = 0; row < height; row++) {
            // Each chroma row is shared by two luma rows and stores interleaved V,U pairs at full
            // width.
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = (nv21[row * width + col] & 0xFF) - 16;
                // Clearing the low bit makes each pair of pixels read the same V,U pair.
                int uv = uvRow + (col & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                // Integer BT.601 conversion with coefficients scaled by 1024, so 1192 is about
                // 1.164; Y=16 gives black and Y=235 with neutral chroma gives 254.
                int y1192 = 1192 * Math.max(y, 0);
                rgb[out++] = (byte) clamp((y1192 + 1634 * v) >> 10, 0, 255);
                rgb[out++] = (byte) clamp((y1192 - 833 * v - 400 * u) >> 10, 0, 255);
                rgb[out++] = (byte) clamp((y1192 + 2066 * u) >> 10, 0, 255);
            }
        }
        return ByteBuffer.wrap(rgb);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity receives the callbacks by implementing FaceCaptureListener.
        if (context instanceof FaceCaptureListener) {
            listener = (FaceCaptureListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        container.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Runs only when the size changes. It is posted so that the surface's layout params
            // change after the current layout pass.
            if (r - l != or - ol || b - t != ob - ot) v.post(this::layoutPreview);
        });
        return container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        container = null;
        surfaceView = null;
        surfaceHolder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is held only between onResume and onPause.
        open();
    }

    @Override
    public void onPause() {
        close();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The holder is kept so that a later open can attach it.
        if (camera == null) return;
        try {
            // Stops the preview before rebinding it, then restarts it on the new surface.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // The camera stays open; surfaceCreated restarts the preview on the next surface.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                FaceSdk.getInstance().logger.error(e);
            }
        }
    }

    private int resolveCameraId() {
        int id = getArguments() != null ? getArguments().getInt("cameraID", -1) : -1;
        int count = Camera.getNumberOfCameras();
        // A missing or out-of-range id falls back to the first front camera, or to camera 0 if no
        // camera faces front.
        if (id < 0 || id >= count) {
            id = 0;
            for (int i = 0; i < count; i++) {
                // getFacing does not use its context argument, so null is passed.
                if (getFacing(null, i) == CameraFacing.FRONT) {
                    id = i;
                    break;
                }
            }
        }
        return id;
    }

    private void open() {
        try {
            cameraId = resolveCameraId();
            Camera.getCameraInfo(cameraId, info);
            // getCameraInfo runs first, so info matches this camera before any orientation or
            // facing logic reads it.
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = closestSize(params.getSupportedPreviewSizes());
            if (size != null) params.setPreviewSize(size.width, size.height);
            params.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            // Read back after setParameters, because the device's actual size sets the frame
            // dimensions used by convertFrame and layoutPreview.
            Camera.Size actual = camera.getParameters().getPreviewSize();
            imageWidth = actual.width;
            imageHeight = actual.height;
            displayOrientation = computeDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            // The callback is installed only if previewEnabled was set before open.
            if (previewEnabled) {
                camera.setPreviewCallback((data, cam) -> {
                    if (listener != null) listener.onPreviewFrame(data);
                });
            }
            if (surfaceHolder != null) camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
            // On any failure the partly opened camera is released and the host gets false.
            close();
            if (listener != null) listener.onCameraReady(false);
            return;
        }
        layoutPreview();
        Camera opened = camera;
        // Captures this camera so that a ready report queued before a close or reopen is ignored.
        // Layout runs again once the view has had a chance to measure.
        Runnable ready = () -> {
            if (camera == opened && listener != null) {
                layoutPreview();
                listener.onCameraReady(true);
            }
        };
        if (getView() != null) {
            getView().post(ready);
        } else {
            // Without a view, the report still goes through the main thread.
            new Handler(Looper.getMainLooper()).post(ready);
        }
    }

    private void close() {
        if (camera == null) return;
        try {
            // The callback is cleared first so no frame reaches the host during teardown. release
            // runs even if stopPreview throws.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
        }
        camera.release();
        camera = null;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Manhattan distance to the requested size, with ties kept by the earlier entry. For
            // 1280x720, 1280x960 scores 240 and 1920x1080 scores 1000.
            if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        return best;
    }

    private int displayRotation() {
        // With no activity, the display counts as unrotated.
        if (getActivity() == null) return 0;
        WindowManager windowManager = getActivity().getWindowManager();
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private int computeDisplayOrientation() {
        int degrees = displayRotation();
        // Front cameras are mirrored, so the result is negated. A front sensor at 270 with
        // rotation 0 gives 90, and a back sensor at 90 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Sizes the preview to the turned frame's aspect, covering the container and centred in it. */
    private void layoutPreview() {
        // Does nothing until a preview size is known and the fragment is added.
        if (imageWidth == 0 || imageHeight == 0 || !isAdded()) return;
        int width = container != null ? container.getWidth() : 0;
        int height = container != null ? container.getHeight() : 0;
        // Before the container is measured, the screen size is used instead.
        if (width == 0 || height == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }
        boolean turned = displayOrientation % 180 != 0;
        int frameWidth = turned ? imageHeight : imageWidth;
        int frameHeight = turned ? imageWidth : imageHeight;
        // The larger scale covers the container. A 720x1280 frame in 1080x2340 scales by 1.828 to
        // 1316x2340, and Gravity.CENTER crops the overflow equally on both sides.
        float scale = Math.max((float) width / frameWidth, (float) height / frameHeight);
        previewWidth = Math.round(frameWidth * scale);
        previewHeight = Math.round(frameHeight * scale);
        if (surfaceView != null) {
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            // Layout params are set only on a change, which avoids a needless layout request.
            if (params.width != previewWidth || params.height != previewHeight) {
                params.width = previewWidth;
                params.height = previewHeight;
                surfaceView.setLayoutParams(params);
            }
        }
    }
}
