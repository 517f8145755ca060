/*
 * Drives the person, group, image and search commands of FaceCommandApi against a local test
 * server, one command at a time. It checks each answer and the exact sequence of HTTP method and
 * path sent, which the tracker records. run turns a CommandCallback into an array whose length
 * tells success from error. ok asserts success and casts the data to the type the caller expects.
 * The test deletes its group and person at the end, so looking them up again yields not-found
 * messages.
 */
package com.ralnevio.facesdk.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevio.facesdk.FaceSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import api.FaceCommandApi;
import callbacks.CommandCallback;
import entries.OvalRequest;
import entries.SectorRequest;
import enums.ImageType;
import gb.GroupItem;
import gb.ImageItem;
import gb.PagedList;
import gb.PersonItem;
import gb.PersonMatch;
import listener.Tracker;
import payloads.ImageData;
import payloads.LivenessData;
import payloads.TemplateData;

@RunWith(RobolectricTestRunner.class)
public class PersonDbTest {
    /** Runs one command; answers {data} or {null, error message}. */
    private Object[] run(Consumer<CommandCallback> command) throws InterruptedException {
        // Success with null data gives {null} and an error gives {null, message}, so the array
        // length tells them apart even when the data is null.
        return Web.<Object[]>call(sink -> command.accept(new CommandCallback() {
            public void onSuccess(Object data) { sink.accept(new Object[]{data}); }
            public void onError(String message) { sink.accept(new Object[]{null, message}); }
        }));
    }

    @SuppressWarnings("unchecked")
    private <T> T ok(Consumer<CommandCallback> command) throws InterruptedException {
        Object[] answer = run(command);
        assertEquals(Arrays.toString(answer), 1, answer.length);
        return (T) answer[0];
    }

    @Test
    public void walksPersonsGroupsImagesAndSearch() throws Exception {
        HttpServer server = stubserver.FaceWebService.start(0);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        Tracker tracker = c -> sent.add(c.getMethod() + " " + c.getUrl().getFile());
        try {
            FaceSdk sdk = FaceSdk.getInstance();
            sdk.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            sdk.setListener(tracker);
            FaceCommandApi db = sdk.getResults();
            String face = Web.png(0), other = Web.png(1);
            JSONObject config = new JSONObject().put("name", "Ann"), renamed = new JSONObject().put("name", "Anna");
            JSONObject floor2 = new JSONObject().put("floor", 2), floor3 = new JSONObject().put("floor", 3);

            assertEquals("ann-1", this.<PersonItem>ok(cb -> db.createRecord("ann-1", config, null, cb)).getId());
            assertEquals("Ann", this.<PersonItem>ok(cb -> db.getRecord("ann-1", cb)).getConfig().getString("name"));
            // Updates answer with null data on success.
            assertNull(ok(cb -> db.updateRecord(new OvalRequest.OvalRequestBuilder().setId("ann-1")
                    .setConfig(renamed).build(), cb)));
            ImageItem first = ok(cb -> db.addRecordImage("ann-1", new ImageData(face, ImageType.LIVE), cb));
            ImageItem second = ok(cb -> db.addRecordImage("ann-1", new ImageData(other, ImageType.LIVE), cb));
            assertEquals("ann-1", first.getPersonId());
            PagedList<ImageItem> images = ok(cb -> db.getRecordImages("ann-1", cb));
            assertEquals(2, images.getItems().size());
            // Page 2 with size 1 holds the second image added; two images at one per page give 2
            // total pages.
            PagedList<ImageItem> page2 = ok(cb -> db.getRecordImages("ann-1", 2, 1, cb));
            assertEquals(second.getId(), page2.getItems().get(0).getId());
            assertEquals(2, page2.getPage());
            assertEquals(2, page2.getTotalPages());
            byte[] stored = ok(cb -> db.getRecordImage("ann-1", first.getId(), cb));
            // The stored image comes back as the UTF-8 bytes of the string that was sent.
            assertArrayEquals(face.getBytes(StandardCharsets.UTF_8), stored);
            assertNull(ok(cb -> db.deleteRecordImage("ann-1", second.getId(), cb)));

            assertEquals("staff", this.<GroupItem>ok(cb -> db.createCollection("staff", floor2, cb)).getId());
            assertEquals(2, this.<GroupItem>ok(cb -> db.getCollection("staff", cb)).getConfig().getInt("floor"));
            assertEquals(1, this.<PagedList<GroupItem>>ok(cb -> db.getCollections(cb)).getItems().size());
            assertEquals(1, this.<PagedList<GroupItem>>ok(cb -> db.getCollections(1, 5, cb)).getTotalPages());
            assertNull(ok(cb -> db.updateCollection(new SectorRequest.SectorRequestBuilder().setId("staff")
                    .setConfig(floor3).build(), cb)));
            // Adds ann-1 to the group; the members read back below already carry the earlier
            // rename to "Anna".
            assertNull(ok(cb -> db.editCollectionRecords("staff", new TemplateData(Collections.singletonList("ann-1"), null), cb)));
            PagedList<PersonItem> members = ok(cb -> db.getCollectionRecords("staff", cb));
            assertEquals("Anna", members.getItems().get(0).getConfig().getString("name"));
            assertEquals("staff", this.<PagedList<GroupItem>>ok(cb -> db.getRecordCollections("ann-1", cb)).getItems().get(0).getId());

            ok(cb -> db.createRecord("bob", null, null, cb));
            ok(cb -> db.addRecordImage("bob", new ImageData(other, ImageType.LIVE), cb));
            // Search with Ann's first image: her identical image ranks first with its image id,
            // above Bob's other picture. Her second image was deleted earlier.
            List<PersonMatch> found = ok(cb -> db.search(new LivenessData(face, null, 5, 0f), cb));
            assertEquals("ann-1", found.get(0).getId());
            assertEquals(first.getId(), found.get(0).getImageId());
            assertTrue(found.get(0).getSimilarity() > found.get(1).getSimilarity());

            assertNull(ok(cb -> db.deleteCollection("staff", cb)));
            assertNull(ok(cb -> db.deleteRecord("ann-1", cb)));
            // After deletion, the server's not-found text arrives as the onError message.
            assertEquals("group staff not found", run(cb -> db.getCollection("staff", cb))[1]);
            assertEquals("person ann-1 not found", run(cb -> db.getRecord("ann-1", cb))[1]);

            // The tracker records getUrl().getFile(), meaning path plus query without the host;
            // each command was awaited, so the order matches the calls exactly.
            String ann = "/api/persons/ann-1", img = ann + "/images", staff = "/api/groups/staff";
            assertEquals(Arrays.asList("POST /api/persons", "GET " + ann, "PUT " + ann,
                    "POST " + img, "POST " + img, "GET " + img, "GET " + img + "?page=2&size=1",
                    "GET " + img + "/" + first.getId(), "DELETE " + img + "/" + second.getId(),
                    "POST /api/groups", "GET " + staff, "GET /api/groups", "GET /api/groups?page=1&size=5",
                    "PUT " + staff, "PUT " + staff + "/persons", "GET " + staff + "/persons", "GET " + ann + "/groups",
                    "POST /api/persons", "POST /api/persons/bob/images", "POST /api/search",
                    "DELETE " + staff, "DELETE " + ann, "GET " + staff, "GET " + ann), sent);

            // Commands may go without a callback; their answers are dropped.
            db.getCollections(null);
            // With null callbacks the answers are dropped; the loop idles the main looper for
            // about half a second so those answers arrive while the test still runs.
            db.deleteRecord("bob", null);
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            FaceSdk.getInstance().setListener(null);
            server.stop(0);
        }
    }
}
