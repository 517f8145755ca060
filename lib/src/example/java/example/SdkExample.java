/*
 * Uses FaceSdk end to end against a local stub service. It starts stubserver.FaceWebService on a
 * free port, points the SDK at it, initializes, compares two generated images, then creates a
 * person, adds an image to it and searches with that image. Every asynchronous step follows one
 * pattern: clear answered, start the call whose callback prints, then let await pump the main
 * looper until print sets answered or ten seconds pass. command wraps the database calls so they
 * read like synchronous returns. The finally block closes the SDK and stops the server even when a
 * step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.ralnevio.facesdk.FaceSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import api.FaceCommandApi;
import callbacks.CommandCallback;
import enums.ImageType;
import fb.MatchResult;
import gb.ImageItem;
import gb.PersonItem;
import gb.PersonMatch;
import payloads.ImageData;
import payloads.LivenessData;
import request.ImageInput;

/**
 * The SDK as an app uses it: point it at the face web service (here its stand-in on a free port),
 * initialize, match two images, create a person with an image and find it by a search, printing
 * each result. The SDK needs Android, so this runs under Robolectric:
 * mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private final FaceSdk sdk = FaceSdk.getInstance();
    private boolean answered;

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, and the next line reads the actual port back
        // from the server address.
        HttpServer server = stubserver.FaceWebService.start(0);
        try {
            sdk.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
            print("service: " + sdk.getServiceUrl() + ", SDK " + sdk.getVersion());

            answered = false;
            // The callback prints ok and, when there is one, the error message. That print is what
            // ends the following await.
            sdk.initialize(RuntimeEnvironment.getApplication(), (ok, error) ->
                    print("initialize: " + ok + (error != null ? " (" + error.getMessage() + ")" : "")));
            await();

            // face is the rings picture and other the stripes picture, both 64x64.
            String face = png(true), other = png(false);
            answered = false;
            // The first image is tagged PRINTED and the second LIVE. The match lines refer to them
            // by their index in this list.
            ImageInput pair = new ImageInput(Arrays.asList(new ImageData(face, ImageType.PRINTED), new ImageData(other, ImageType.LIVE)));
            // The callback may print several lines. They all run during one idle pass, so await
            // returns only after the whole callback has finished.
            sdk.detectRemote(pair, result -> {
                for (MatchResult m : result.getMatches()) {
                    print("match: image " + m.getFirst().getImageIndex() + " vs image " + m.getSecond().getImageIndex()
                            + ", similarity " + m.getSimilarity());
                }
                // With no matches and no error nothing is printed, and await then runs its full
                // ten seconds.
                if (result.getError() != null) print("match failed: " + result.getError().getMessage());
            });
            await();

            FaceCommandApi db = sdk.getResults();
            // No id and no filters are passed; the config carries only a name.
            PersonItem person = (PersonItem) command(cb -> db.createRecord(null, new JSONObject().put("name", "Ann"), null, cb));
            print("person: " + person.getId() + " " + person.getConfig());
            // The image is added to the new person through the id the service returned, tagged
            // LIVE.
            ImageItem image = (ImageItem) command(cb -> db.addRecordImage(person.getId(), new ImageData(face, ImageType.LIVE), cb));
            print("image: " + image.getId());
            // The search answer is a list whose entries are cast to PersonMatch below.
            List<?> found = (List<?>) command(cb -> db.search(new LivenessData(face, null, 3, 0.5f), cb));
            for (Object o : found) {
                PersonMatch m = (PersonMatch) o;
                print("found: " + m.getId() + " " + m.getConfig() + ", similarity " + m.getSimilarity());
            }
        } finally {
            // The result of tryClose is printed before the server is stopped.
            print("tryClose: " + sdk.tryClose());
            server.stop(0);
        }
    }

    /**
     * Lets the lambdas throw checked exceptions, such as the JSONException that JSONObject.put
     * declares.
     */
    interface Command {
        void send(CommandCallback callback) throws Exception;
    }

    /** Sends one database command and waits for its answer; an error is printed and gives null. */
    private Object command(Command command) throws Exception {
        // A one-element array lets the anonymous callback hand a value out, since captured locals
        // must be effectively final.
        Object[] data = new Object[1];
        answered = false;
        command.send(new CommandCallback() {
            // print("") prints nothing, because empty lines are skipped, but it still sets
            // answered.
            public void onSuccess(Object value) { data[0] = value; print(""); }
            // On error data[0] stays null, so command returns null.
            public void onError(String message) { print("error: " + message); }
        });
        await();
        return data[0];
    }

    /** Answers come on the main looper: run it until the awaited answer is there. */
    private void await() throws InterruptedException {
        // Ends as soon as answered is true, or after 10000 ms without reporting a timeout.
        for (long end = System.currentTimeMillis() + 10000; !answered && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print(String line) {
        if (!line.isEmpty()) System.out.println(line);
        answered = true;
    }

    /** A 64x64 picture as unwrapped base64 PNG: rings or stripes. */
    private static String png(boolean rings) {
        int[] px = new int[64 * 64];
        for (int i = 0; i < px.length; i++) {
            // Pixels are row-major, so i = y * 64 + x.
            int x = i % 64, y = i / 64;
            // For rings, the cast applies to the distance from (32, 28) before scaling: pixel (35,
            // 32) is 5 away, giving 60. For stripes, 8-pixel columns alternate between 0 and 200
            // and the row is added: (8, 10) gives 200 + 10 = 210.
            int v = rings ? (int) Math.hypot(x - 32, y - 28) * 12 % 256 : (x / 8 % 2) * 200 + y;
            // Full alpha with the same v in red, green and blue gives a gray pixel.
            px[i] = 0xFF000000 | v << 16 | v << 8 | v;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the whole base64 text on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
