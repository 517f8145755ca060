/*
 * Declares the asynchronous record and collection commands. Every method returns nothing, so
 * results reach the caller only through its CommandCallback. Records and collections each have
 * get, create, update and delete. A record's images and collections and a collection's records can
 * also be listed, and search looks records up by a LivenessData query.
 */
package api;

import org.json.JSONObject;

import callbacks.CommandCallback;
import entries.OvalRequest;
import entries.SectorRequest;
import payloads.ImageData;
import payloads.LivenessData;
import payloads.TemplateData;

/**
 * The person (record) and group (collection) database of the face web service. Answers arrive on
 * the caller's looper thread.
 */
public interface FaceCommandApi {
    void getRecord(String id, CommandCallback callback);

    void createRecord(String id, JSONObject config, String[] filters, CommandCallback callback);

    void updateRecord(OvalRequest record, CommandCallback callback);

    void deleteRecord(String id, CommandCallback callback);

    void getRecordImages(String id, CommandCallback callback);

    /**
     * The overloads with page and size ask for one page; the overloads without them pass no
     * paging.
     */
    void getRecordImages(String id, int page, int size, CommandCallback callback);

    void addRecordImage(String id, ImageData image, CommandCallback callback);

    void getRecordImage(String recordId, String imageId, CommandCallback callback);

    void deleteRecordImage(String recordId, String imageId, CommandCallback callback);

    void getRecordCollections(String id, CommandCallback callback);

    void getRecordCollections(String id, int page, int size, CommandCallback callback);

    void getCollections(CommandCallback callback);

    void getCollections(int page, int size, CommandCallback callback);

    void getCollection(String id, CommandCallback callback);

    void createCollection(String id, JSONObject config, CommandCallback callback);

    void updateCollection(SectorRequest collection, CommandCallback callback);

    void deleteCollection(String id, CommandCallback callback);

    void getCollectionRecords(String id, CommandCallback callback);

    void getCollectionRecords(String id, int page, int size, CommandCallback callback);

    /**
     * The change to the collection's records is described entirely by the TemplateData.
     */
    void editCollectionRecords(String id, TemplateData change, CommandCallback callback);

    void search(LivenessData query, CommandCallback callback);
}
