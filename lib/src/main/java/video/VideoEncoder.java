/*
 * Every codec and muxer call runs on one single-thread executor in submission order: start queues
 * open, each encode queues a copied frame for writeFrame, which feeds the encoder and drains its
 * output into the muxer, and finish or release queue close and then shut the executor down. The
 * caller's thread shares only the volatile recording and flag fields and the pending counter with
 * the worker; codec, muxer, track and frameCount belong to the worker alone.
 */
package video;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.FaceSdk;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records the preview frames (NV21) of one attempt into an H.264 mp4 file on a worker thread.
 * finish(flag) closes the file and reports it through the callback on the main thread; the flag
 * is the video tag of the attempt (0 default, 1 aborted, 2 timeout, 3 inactive).
 */
public final class VideoEncoder {
    public interface Callback {
        void onVideoEncoded(int frameCount, String outputFile);
    }

    private static final String MIME = "video/avc";

    private final boolean v2;
    private final File dir;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts frames handed to the worker but not yet written; encode refuses new frames while more
     * than two are outstanding.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Written by the caller's thread and by the worker, which clears it when open fails; volatile
     * so encode and finish see the change.
     */
    private volatile boolean recording;
    private volatile int flag;
    private Callback callback;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private File outputFile;
    /**
     * Stays -1 until the encoder announces its output format; while it is -1 drain writes no
     * samples and close leaves the muxer unstopped, which marks the file as not written.
     */
    private int track = -1;
    private int frameCount;
    private int width;
    private int height;
    private long startNanos;

    public VideoEncoder(Context owner, boolean v2, String dirPath) {
        this.v2 = v2;
        this.dir = new File(dirPath);
    }

    /** True when the device has an H.264 encoder taking YUV420 buffers. */
    public static boolean isSupported() {
        try {
            // A match needs an encoder listing the MIME type that offers
            // COLOR_FormatYUV420Flexible, the color format open configures; a runtime or linkage
            // error from the codec list is logged and counts as unsupported.
            for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!codecInfo.isEncoder()) continue;
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME)) {
                        for (int format : codecInfo.getCapabilitiesForType(MIME).colorFormats) {
                            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) return true;
                        }
                    }
                }
            }
        } catch (RuntimeException | LinkageError e) {
            FaceSdk.getInstance().logger.error(e);
        }
        return false;
    }

    public void setOnVideoEncoded(Callback callback) {
        this.callback = callback;
    }

    /** The video tag given to finish. */
    public int getFlag() {
        return flag;
    }

    public boolean isV2() {
        return v2;
    }

    public void start(int width, int height, int rotation) {
        // Clearing the low bit makes both sizes even, since the chroma planes are half size in
        // each direction; for example 641 x 481 becomes 640 x 480.
        this.width = width & ~1;
        this.height = height & ~1;
        // After finish or release the executor is shut down and would reject new tasks, so a later
        // start does nothing.
        if (worker.isShutdown()) return;
        recording = true;
        worker.execute(() -> open(rotation));
    }

    public void encode(byte[] nv21) {
        // Frames are dropped while the worker is behind, so the camera never waits.
        if (!recording || pending.get() > 2) return;
        pending.incrementAndGet();
        byte[] frame = Arrays.copyOf(nv21, nv21.length);
        long time = System.nanoTime();
        worker.execute(() -> {
            writeFrame(frame, time);
            pending.decrementAndGet();
        });
    }

    public void finish(int flag) {
        if (!recording) return;
        recording = false;
        this.flag = flag;
        worker.execute(() -> close(true));
        worker.shutdown();
    }

    /** Stops recording and drops the file; no callback. */
    public void release() {
        recording = false;
        if (worker.isShutdown()) return;
        worker.execute(() -> close(false));
        worker.shutdown();
    }

    private void open(int rotation) {
        try {
            if (!dir.exists()) dir.mkdirs();
            outputFile = new File(dir, UUID.randomUUID() + ".mp4");
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // Four bits per pixel each second: 640 x 480 gives 1,228,800 bits per second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            track = -1;
            frameCount = 0;
            startNanos = System.nanoTime();
        } catch (IOException | RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
            // Clearing recording stops encode from queuing more frames; close(false) then releases
            // whatever was created and deletes the file, or returns at once if the codec was never
            // made.
            recording = false;
            close(false);
        }
    }

    private void writeFrame(byte[] nv21, long time) {
        // Skips frames after close has nulled the codec and frames shorter than one NV21 frame of
        // width*height*3/2 bytes, e.g. 460,800 bytes at 640 x 480.
        if (codec == null || nv21.length < width * height * 3 / 2) return;
        try {
            // Waits at most 10 ms for a free input buffer; when none comes the frame is lost and
            // not counted.
            int index = codec.dequeueInputBuffer(10_000);
            if (index >= 0) {
                copyNv21(nv21, codec.getInputImage(index));
                codec.queueInputBuffer(index, 0, width * height * 3 / 2, (time - startNanos) / 1000, 0);
                frameCount++;
            }
            drain(false);
        } catch (RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    private void copyNv21(byte[] nv21, Image image) {
        // NV21 holds the full Y plane first, then one half-height block of interleaved V and U
        // bytes, each chroma row width bytes long.
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            y.position(row * planes[0].getRowStride());
            y.put(nv21, row * width, width);
        }
        int chromaOffset = width * height;
        for (int plane = 1; plane <= 2; plane++) {
            ByteBuffer buffer = planes[plane].getBuffer();
            int rowStride = planes[plane].getRowStride();
            int pixelStride = planes[plane].getPixelStride();
            // NV21 interleaves V then U: plane 1 (U) takes the odd bytes, plane 2 (V) the even.
            int shift = plane == 1 ? 1 : 0;
            for (int row = 0; row < height / 2; row++) {
                for (int col = 0; col < width / 2; col++) {
                    // Absolute puts at row*rowStride + col*pixelStride suit both planar and
                    // interleaved image layouts; for width 640, row 1 column 2 of U reads
                    // nv21[chromaOffset + 640 + 4 + 1].
                    buffer.put(row * rowStride + col * pixelStride, nv21[chromaOffset + row * width + col * 2 + shift]);
                }
            }
        }
    }

    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            // Mid-stream the poll does not wait and returns on the first empty answer; at end of
            // stream it waits 10 ms per poll until the end flag comes back or 100 empty polls
            // (about one second) have passed.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10_000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits > 100) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config data is skipped as it already travels in the output format given to
                // addTrack; samples that arrive before the track exists are dropped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0 && data != null) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private void close(boolean report) {
        if (codec == null) return;
        boolean written = false;
        try {
            if (report) {
                // Reporting sends an empty buffer flagged as end of stream and drains until the
                // encoder confirms it, so the last frames reach the file.
                int index = codec.dequeueInputBuffer(10_000);
                if (index >= 0) {
                    codec.queueInputBuffer(index, 0, 0, (System.nanoTime() - startNanos) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drain(true);
                }
            }
            codec.stop();
            if (track >= 0) {
                muxer.stop();
                written = true;
            }
        } catch (RuntimeException e) {
            FaceSdk.getInstance().logger.error(e);
        } finally {
            codec.release();
            codec = null;
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // the file is dropped below
                }
                muxer = null;
            }
        }
        File file = outputFile;
        int frames = frameCount;
        if (file == null) return;
        // Only a reported and finished file reaches the callback, posted to the main thread; a
        // release, a failed open or a stream that never started the muxer deletes the file
        // instead.
        if (report && written && callback != null) {
            Callback cb = callback;
            mainHandler.post(() -> cb.onVideoEncoded(frames, file.getPath()));
        } else {
            file.delete();
        }
    }
}
