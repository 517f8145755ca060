// Stand-in for the native face core, written from its callers (FaceSdkApi, LicenseHelper, CoreSessionController,
// FaceDetector, CoreResponseParser). It refuses every licence and computes the rest from what it is given: the two
// ovals from the frame size and rotation, guidance from the RGB frames (mean luminance, centroid and spread of the
// pixels darker than the frame, hold-still time), and the finalize package from the sharpest well-placed frame.
package app.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectorClient {
    private boolean ready;
    // session
    private JSONObject config;
    private int width, height, rotation, numSectors, numSteps, stage, targetSector, status;
    private double[][] ovals; // [0] near, [1] normal: {axisX, axisY, centerX, centerY} in the rotated frame
    private double minBrightness, readiness, bestSharpness;
    private long startMs, endMs, holdStartMs, holdMs, timeoutMs;
    private boolean aborted;
    private double[] lastFace;
    private byte[] bestFrame;
    private int frames, fittedFrames;
    private final Map<String, byte[]> packageData = new LinkedHashMap<>();

    public DetectorClient() {
    }

    public synchronized DetectorResponse invoke(Context context, Action action, byte[] data, String params) {
        try {
            JSONObject p = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            switch (action) {
                case SetLicense: return setLicense(data, p);
                case Init: return init(data, p);
                case Free:
                    boolean wasReady = ready;
                    ready = false;
                    config = null;
                    bestFrame = null;
                    packageData.clear();
                    return reply(wasReady ? 0 : 3, new JSONObject(), null);
                case CompareFaces:
                    JSONArray images = p.optJSONArray("images");
                    int k = images == null ? 0 : images.length();
                    return reply(5, new JSONObject().put("code", 1)
                            .put("message", "offline comparison of " + k + " images needs a licence"), null);
                case StartNewSession: return startSession(p);
                case Process: return process(data, p);
                case AddDataToPackage: return addData(data, p);
                case FinalizePackage: return finalizePackage();
                default: return reply(3, new JSONObject(), null);
            }
        } catch (JSONException e) {
            DetectorResponse r = new DetectorResponse();
            r.code = 3;
            r.response = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
            return r;
        }
    }

    private static DetectorResponse reply(int code, JSONObject json, byte[] data) {
        DetectorResponse r = new DetectorResponse();
        r.code = code;
        r.response = json.toString();
        r.data = data;
        return r;
    }

    private DetectorResponse setLicense(byte[] data, JSONObject p) throws JSONException {
        JSONObject info = p.optJSONObject("systemInfo");
        byte[] licence;
        try {
            licence = info == null ? null : Base64.getDecoder().decode(info.optString("license"));
        } catch (IllegalArgumentException e) {
            licence = null;
        }
        int error = licence == null || licence.length == 0 ? 1
                : p.optInt("resourceDatSize", -1) != (data == null ? 0 : data.length) ? 2 : 3;
        String model = info == null ? "" : info.optString("deviceModel");
        return reply(5, new JSONObject().put("valid", false).put("licenseError", error).put("message",
                "licence of " + (licence == null ? 0 : licence.length) + " bytes for " + model + " not accepted"), null);
    }

    private DetectorResponse init(byte[] data, JSONObject p) throws JSONException {
        int size = p.optInt("resourceDatSize", data == null ? 0 : data.length);
        if (data != null && data.length != size) {
            return reply(3, new JSONObject().put("resourceDatSize", size).put("received", data.length), null);
        }
        ready = true;
        return reply(0, new JSONObject().put("resourceDatSize", size)
                .put("resourceSha256", sha256Hex(data == null ? new byte[0] : data)).put("licensed", false), null);
    }

    private DetectorResponse startSession(JSONObject p) throws JSONException {
        JSONObject c = p.optJSONObject("config");
        if (!ready || c == null || c.optInt("frameWidth") <= 0 || c.optInt("frameHeight") <= 0) {
            return reply(3, new JSONObject().put("error", ready ? "no frame size in config" : "core not initialised"), null);
        }
        config = c;
        width = c.optInt("frameWidth");
        height = c.optInt("frameHeight");
        rotation = c.optInt("rotationAngle");
        boolean swap = Math.abs(rotation) % 180 == 90;
        double w = swap ? height : width, h = swap ? width : height;
        ovals = new double[][]{
                {0.40 * w, Math.min(0.52 * w, h / 2), w / 2, h / 2},
                {0.30 * w, Math.min(0.39 * w, h / 2), w / 2, h / 2}};
        numSectors = Math.max(1, Math.min(8, c.optInt("numSectors", 8)));
        numSteps = c.optInt("scenario") == 0 ? 2 : 1;
        minBrightness = c.optDouble("minBrightness", 40);
        holdMs = c.optLong("holdStillNormalTimeoutMs", 1000);
        timeoutMs = c.optLong("normalTimeoutMs", Long.MAX_VALUE);
        stage = 0;
        targetSector = 0;
        status = 1;
        readiness = 0;
        aborted = false;
        startMs = SystemClock.uptimeMillis();
        endMs = -1;
        holdStartMs = -1;
        lastFace = null;
        bestFrame = null;
        bestSharpness = -1;
        frames = 0;
        fittedFrames = 0;
        packageData.clear();
        JSONArray list = new JSONArray();
        for (double[] o : ovals) {
            list.put(new JSONObject().put("axisX", (int) o[0]).put("axisY", (int) o[1])
                    .put("center", new JSONObject().put("x", (int) o[2]).put("y", (int) o[3])));
        }
        return reply(0, new JSONObject().put("ovals", list).put("numSectors", numSectors).put("numSteps", numSteps), null);
    }

    private static double luminance(byte[] f, int i) {
        return 0.299 * (f[i] & 0xFF) + 0.587 * (f[i + 1] & 0xFF) + 0.114 * (f[i + 2] & 0xFF);
    }

    private DetectorResponse process(byte[] data, JSONObject p) throws JSONException {
        if (config == null) return reply(3, new JSONObject().put("status", 3), null);
        if (p.optBoolean("abortSession") || aborted) {
            if (!aborted) endMs = SystemClock.uptimeMillis();
            aborted = true;
            return reply(4, new JSONObject().put("status", status).put("message", 0).put("readiness", readiness), null);
        }
        if (status != 1) return reply(status, new JSONObject().put("status", status).put("readiness", readiness), null);
        if (data == null || data.length < width * height * 3) {
            return reply(3, new JSONObject().put("status", 3).put("error", "frame shorter than frameWidth x frameHeight x 3"), null);
        }
        long now = SystemClock.uptimeMillis();
        frames++;
        if (now - startMs > timeoutMs) {
            status = 2;
            endMs = now;
            return reply(2, new JSONObject().put("status", 2).put("readiness", readiness), null);
        }
        // Mean luminance and sharpness (mean horizontal step) on a grid of about 240 samples across.
        int s = Math.max(1, Math.min(width, height) / 240);
        double sum = 0, gradient = 0;
        long n = 0;
        for (int y = 0; y < height; y += s) {
            for (int x = 0; x < width; x += s) {
                double l = luminance(data, (y * width + x) * 3);
                sum += l;
                n++;
                if (x + s < width) gradient += Math.abs(luminance(data, (y * width + x + s) * 3) - l);
            }
        }
        double mean = sum / n, sharpness = gradient / n;
        if (mean < minBrightness) {
            holdStartMs = -1;
            readiness = 0;
            return reply(1, frameResult(8, null), null);
        }
        // The face: pixels darker than 85% of the mean, weighted by how much darker they are.
        double threshold = 0.85 * mean, sw = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        long count = 0;
        for (int y = 0; y < height; y += s) {
            for (int x = 0; x < width; x += s) {
                double wgt = threshold - luminance(data, (y * width + x) * 3);
                if (wgt <= 0) continue;
                count++;
                sw += wgt;
                sx += wgt * x;
                sy += wgt * y;
                sxx += wgt * x * x;
                syy += wgt * y * y;
                sxy += wgt * x * y;
            }
        }
        double[] face = null;
        if (count * 100 >= n) {
            double cx = sx / sw, cy = sy / sw;
            double vx = sxx / sw - cx * cx, vy = syy / sw - cy * cy, cxy = sxy / sw - cx * cy;
            // {centerX, centerY, semi-axis X, semi-axis Y (2 sigma, exact for a filled ellipse), covariance} rotated
            int r = ((rotation % 360) + 360) % 360;
            if (r == 90) face = new double[]{height - 1 - cy, cx, vy, vx, -cxy};
            else if (r == 180) face = new double[]{width - 1 - cx, height - 1 - cy, vx, vy, cxy};
            else if (r == 270) face = new double[]{cy, width - 1 - cx, vy, vx, -cxy};
            else face = new double[]{cx, cy, vx, vy, cxy};
            face[2] = 2 * Math.sqrt(Math.max(0, face[2]));
            face[3] = 2 * Math.sqrt(Math.max(0, face[3]));
        }
        int message = fit(face);
        if (message == 5) {
            fittedFrames++;
            double[] o = ovals[stage == 0 ? 1 : 0];
            boolean moved = lastFace == null || Math.hypot(face[0] - lastFace[0], face[1] - lastFace[1]) > 0.1 * o[0];
            if (holdStartMs < 0 || moved) holdStartMs = now;
            readiness = holdMs <= 0 ? 1 : Math.min(1, (double) (now - holdStartMs) / holdMs);
            if (sharpness > bestSharpness) {
                bestSharpness = sharpness;
                bestFrame = java.util.Arrays.copyOf(data, width * height * 3);
            }
        } else {
            holdStartMs = -1;
            readiness = 0;
        }
        lastFace = face;
        if (readiness >= 1) {
            if (stage + 1 < numSteps) {
                stage++;
                targetSector = sector(face);
                holdStartMs = -1;
                readiness = 0;
                return reply(1, frameResult(fit(face), face), null);
            }
            status = 0;
            endMs = now;
            return reply(0, frameResult(5, face), null);
        }
        return reply(1, frameResult(message, face), null);
    }

    /** 1 fit into the oval (no face, or centre off by more than a quarter axis), 3 too small, 4 too large,
     *  7 turn towards the target sector (second stage), 5 hold still. */
    private int fit(double[] face) {
        if (face == null) return 1;
        double[] o = ovals[stage == 0 ? 1 : 0];
        double dx = (face[0] - o[2]) / o[0], dy = (face[1] - o[3]) / o[1];
        if (dx * dx + dy * dy > 0.0625) return 1;
        double ratio = Math.sqrt(face[2] * face[3] / (o[0] * o[1]));
        if (ratio < 0.8) return 3;
        if (ratio > 1.25) return 4;
        if (stage > 0 && sector(face) != targetSector) return 7;
        return 5;
    }

    private int sector(double[] face) {
        if (face == null) return 0;
        double[] o = ovals[stage == 0 ? 1 : 0];
        double dx = (face[0] - o[2]) / o[0], dy = (face[1] - o[3]) / o[1];
        if (Math.hypot(dx, dy) <= 0.1) return 0; // centred: no direction
        double angle = Math.atan2(dy, dx);
        if (angle < 0) angle += 2 * Math.PI;
        return Math.min(numSectors - 1, (int) (angle / (2 * Math.PI / numSectors)));
    }

    private JSONObject frameResult(int message, double[] face) throws JSONException {
        JSONObject r = new JSONObject().put("status", status).put("message", message).put("processingStage", stage)
                .put("readiness", readiness).put("currSector", sector(face)).put("targetSector", targetSector);
        JSONArray faces = new JSONArray();
        if (face != null) {
            double[] o = ovals[stage == 0 ? 1 : 0];
            r.put("facePosition", new JSONObject().put("x", face[0] - o[0]).put("y", face[1] - o[1])
                    .put("width", 2 * o[0]).put("height", 2 * o[1]));
            double vx = face[2] * face[2] / 4, vy = face[3] * face[3] / 4;
            faces.put(new JSONObject().put("orientation", new JSONObject()
                    .put("yaw", 45 * (face[0] - o[2]) / o[0]).put("pitch", 45 * (face[1] - o[3]) / o[1])
                    .put("roll", Math.toDegrees(0.5 * Math.atan2(2 * face[4], vy - vx)))));
        }
        if (config.optBoolean("debugOutput")) {
            r.put("debugOutput", new JSONObject().put("cft", message == 5)
                    .put("frameResult", new JSONObject().put("faces", faces)));
        }
        return r;
    }

    private DetectorResponse addData(byte[] data, JSONObject p) throws JSONException {
        int size = data == null ? 0 : data.length;
        if (config == null || (status == 1 && !aborted) || p.optInt("sizeBytes", -1) != size) {
            return reply(3, new JSONObject().put("error", config == null || (status == 1 && !aborted)
                    ? "session not finished" : "sizeBytes differs from data length"), null);
        }
        String name = p.optString("dataName", "data");
        packageData.put(name, data == null ? new byte[0] : data);
        return reply(0, new JSONObject().put("dataName", name).put("storedBytes", size), null);
    }

    private DetectorResponse finalizePackage() throws JSONException {
        if (config == null || (status == 1 && !aborted)) {
            return reply(3, new JSONObject().put("status", 3).put("error", "session not finished"), null);
        }
        byte[] jpeg = bestFrame == null ? new byte[0] : encodeJpeg(bestFrame);
        JSONObject sizes = new JSONObject();
        int dataBytes = 0;
        for (Map.Entry<String, byte[]> e : packageData.entrySet()) {
            sizes.put(e.getKey(), e.getValue().length);
            dataBytes += e.getValue().length;
        }
        JSONObject manifest = new JSONObject().put("config", config).put("status", status).put("aborted", aborted)
                .put("stage", stage).put("frames", frames).put("fittedFrames", fittedFrames)
                .put("bestSharpness", bestSharpness).put("elapsedMs", endMs - startMs)
                .put("imageBytes", jpeg.length).put("data", sizes);
        byte[] head = (manifest.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] pack = new byte[head.length + jpeg.length + dataBytes];
        System.arraycopy(head, 0, pack, 0, head.length);
        System.arraycopy(jpeg, 0, pack, head.length, jpeg.length);
        int at = head.length + jpeg.length;
        for (byte[] d : packageData.values()) {
            System.arraycopy(d, 0, pack, at, d.length);
            at += d.length;
        }
        JSONArray images = new JSONArray();
        if (jpeg.length > 0) images.put(Base64.getEncoder().encodeToString(jpeg));
        return reply(0, new JSONObject().put("status", status).put("publicKey", sha256Hex(pack)).put("images", images), pack);
    }

    private byte[] encodeJpeg(byte[] rgb) {
        // Turned by hand (as the frame analysis turns the face): a Matrix-rotated Bitmap is blank under
        // Robolectric's legacy graphics.
        int r = ((rotation % 360) + 360) % 360;
        boolean swap = r == 90 || r == 270;
        int w = swap ? height : width, h = swap ? width : height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int tx = r == 90 ? height - 1 - y : r == 180 ? width - 1 - x : r == 270 ? y : x;
                int ty = r == 90 ? x : r == 180 ? height - 1 - y : r == 270 ? width - 1 - x : y;
                pixels[ty * w + tx] = 0xFF000000 | (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8 | (rgb[3 * i + 2] & 0xFF);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String sha256Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
