/*
 * Checks executeDetect and detectRemote against a local test server. The result lists the faces
 * found on each image and the pairwise matches between images. The test covers a best match, one
 * failing image, null input, offline mode routed to the core without a licence, and a match that
 * names an image past the input being dropped. input wraps strings as LIVE images under request id
 * "req-1". run builds DetectOptions for the given mode and returns the ProcessingResult through
 * Web.call.
 */
package com.ralnevio.facesdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevio.facesdk.FaceSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import configuration.DetectOptions;
import enums.ImageType;
import enums.ProcessingErrorCode;
import enums.ServiceMode;
import exception.ProcessingException;
import fb.MatchResult;
import fb.ProcessingResult;
import payloads.ImageData;
import request.ImageInput;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    private final FaceSdk sdk = FaceSdk.getInstance();

    /**
     * Every image gets type LIVE and the same request id, which the result echoes back through
     * getRequestId.
     */
    private static ImageInput input(String... images) {
        ImageData[] data = new ImageData[images.length];
        for (int i = 0; i < images.length; i++) data[i] = new ImageData(images[i], ImageType.LIVE);
        return new ImageInput(Arrays.asList(data), "req-1");
    }

    private ProcessingResult run(ImageInput input, ServiceMode mode) throws InterruptedException {
        DetectOptions options = new DetectOptions.Builder().setProcessingMode(mode).build();
        return Web.<ProcessingResult>call(cb -> sdk.executeDetect(input, options, cb::accept));
    }

    private static ProcessingErrorCode code(Exception e) {
        return ((ProcessingException) e).getErrorCode();
    }

    @Test
    public void matchesImagesOnTheServiceAndReportsFailures() throws Exception {
        HttpServer server = stubserver.FaceWebService.start(0);
        try {
            sdk.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
            String rings = Web.png(0), stripes = Web.png(1);
            // Three images give three pairs (0–1, 0–2, 1–2); images 0 and 2 are the same picture,
            // so their pair should score about 1.
            ProcessingResult r = run(input(rings, stripes, rings), ServiceMode.ONLINE);
            assertNull(r.getError());
            assertEquals("req-1", r.getRequestId());
            assertEquals(3, r.getImages().size());
            for (int i = 0; i < 3; i++) {
                assertEquals(i, r.getImages().get(i).getIndex());
                assertEquals(1, r.getImages().get(i).getFaces().size());
                assertNotNull(r.getImages().get(i).getFaces().get(0).getRoi());
            }
            assertEquals(3, r.getMatches().size());
            MatchResult best = r.getMatches().get(0);
            // Scans for the highest similarity instead of relying on the order of the match list.
            for (MatchResult m : r.getMatches()) if (m.getSimilarity() > best.getSimilarity()) best = m;
            assertEquals(0, best.getFirst().getImageIndex());
            assertEquals(2, best.getSecond().getImageIndex());
            assertEquals(1f, best.getSimilarity(), 0.01f);

            // detectRemote goes online while the core is not initialized; the bad image fails alone
            ProcessingResult bad = Web.<ProcessingResult>call(cb -> sdk.detectRemote(input(rings, "bm90IGFuIGltYWdl", rings), cb::accept));
            assertNull(bad.getError());
            assertEquals(ProcessingErrorCode.IMAGE_EMPTY, bad.getImages().get(1).getError().getErrorCode());
            assertTrue(bad.getImages().get(1).getFaces().isEmpty());
            assertEquals(1, bad.getMatches().size());
            assertEquals(2, bad.getMatches().get(0).getSecond().getImageIndex());

            // Null input fails the whole call with PROCESSING_FAILED, not one image.
            assertEquals(ProcessingErrorCode.PROCESSING_FAILED, code(run(null, ServiceMode.ONLINE).getError()));
            // offline goes to the core, which holds no licence
            ProcessingResult offline = run(input(rings, stripes), ServiceMode.OFFLINE);
            assertEquals(ProcessingErrorCode.API_CALL_FAILED, code(offline.getError()));
            assertTrue(offline.getError().getMessage().contains("license"));
            assertTrue(offline.getMatches().isEmpty());

            // A match that names an image past the request's is dropped.
            server.createContext("/api/match", exchange -> {
                byte[] body = "{\"code\":0,\"results\":[{\"firstIndex\":0,\"secondIndex\":2,\"firstFaceIndex\":0,\"secondFaceIndex\":0}]}".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            // The canned match names index 2, but only indexes 0 and 1 exist, so the list comes
            // back empty.
            assertTrue(run(input(rings, stripes), ServiceMode.ONLINE).getMatches().isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
