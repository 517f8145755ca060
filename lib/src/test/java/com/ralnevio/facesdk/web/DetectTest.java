/*
 * Runs detectFromImage against a local test server and checks three behaviours. Processing
 * parameters (attributes, a quality range, a crop size) shape the answer. A scenario alone is
 * enough for a request. Invalid requests fail without reaching the network, while server-side
 * errors come back inside the result. detect turns the callback into a return value through
 * Web.call. A tracker counts connections, which shows which requests were actually sent.
 */
package com.ralnevio.facesdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.ralnevio.facesdk.FaceSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import detection.DetectRequest;
import enums.RequestErrorCode;
import exception.RequestException;
import fb.Face;
import listener.Tracker;
import model.Attribute;
import request.CropParams;
import request.CropType;
import request.ProcessParams;
import request.QualityAttribute;
import request.Range;
import result.DetectionResult;

@RunWith(RobolectricTestRunner.class)
public class DetectTest {
    private final FaceSdk sdk = FaceSdk.getInstance();

    /**
     * Hands the callback of detectFromImage to Web.call and returns the DetectionResult it
     * delivered.
     */
    private DetectionResult detect(DetectRequest request) throws InterruptedException {
        return Web.<DetectionResult>call(cb -> sdk.detectFromImage(request, cb::accept));
    }

    /**
     * Assumes the error is a RequestException: a null or other error fails the test with an
     * exception instead of an assertion.
     */
    private static RequestErrorCode code(DetectionResult r) {
        return ((RequestException) r.getError()).getErrorCode();
    }

    @Test
    public void detectsFaceWithServerValuesAndReportsFailures() throws Exception {
        HttpServer server = stubserver.FaceWebService.start(0);
        AtomicInteger calls = new AtomicInteger();
        Tracker tracker = connection -> calls.incrementAndGet();
        try {
            sdk.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
            sdk.setListener(tracker);
            String image = Web.png(0);
            // Requests the smile attribute, brightness judged against 0.0–1.0, and a HEAD crop of
            // 40×30.
            ProcessParams params = new ProcessParams(true, Collections.singletonList(new Attribute("smile")),
                    Collections.singletonList(new QualityAttribute(new Attribute("brightness"), new Range(0.0, 1.0))),
                    new CropParams(CropType.HEAD, new Size(40, 30), 0xFF336699L, true));
            DetectionResult r = detect(new DetectRequest(image, null, params, "t-1"));
            assertNull(r.getError());
            assertEquals(1, r.getFaces().size());
            Face face = r.getFaces().get(0);
            // The ROI width of 64 comes from the server, while the crop takes the requested 40×30
            // size rather than the face size.
            assertEquals(64, face.getRoi().width());
            assertNotNull(face.getOriginalRect());
            assertEquals(40, face.getCrop().getWidth());
            assertEquals(30, face.getCrop().getHeight());
            JSONObject answer = new JSONObject(r.getJson()).getJSONArray("detections").getJSONObject(0);
            JSONObject quality = answer.getJSONArray("quality").getJSONObject(0);
            assertEquals("brightness", quality.getString("name"));
            assertEquals(0, quality.getInt("status"));
            assertEquals("smile", answer.getJSONArray("attributes").getJSONObject(0).getString("name"));

            DetectionResult byScenario = detect(new DetectRequest(image, "QualityFull", null, null));
            assertNull(byScenario.getError());
            assertEquals("QualityFull", byScenario.getScenario());
            assertEquals(1, byScenario.getFaces().size());
            // Both requests above reached the network, so the tracker has counted 2.
            assertEquals(2, calls.get());

            // A null image, or an image with neither scenario nor params, fails with
            // REQUEST_FAILED before any connection; the count staying at 2 proves it.
            assertEquals(RequestErrorCode.REQUEST_FAILED, code(detect(new DetectRequest(null, "QualityFull", null, null))));
            assertEquals(RequestErrorCode.REQUEST_FAILED, code(detect(new DetectRequest(image, null, null, null))));
            assertEquals(2, calls.get());
            // the server cannot decode it: its error comes back in the result
            DetectionResult failed = detect(new DetectRequest("bm90IGFuIGltYWdl", "QualityFull", null, null));
            assertEquals(RequestErrorCode.REQUEST_FAILED, code(failed));
            assertTrue(failed.getFaces().isEmpty());
            // A request the server rejects still counts as a third connection, unlike the ones
            // refused locally.
            assertEquals(3, calls.get());
        } finally {
            sdk.setListener(null);
            server.stop(0);
        }
    }
}
