/*
 * Turns each FaceCommandApi call into one CoreRequest and sends it through the core set by
 * setSession. Query and create calls hand the request to a fresh CommandExecutor together with the
 * core and a per-command number. Delete, update and collection-edit calls call fetchAsync directly
 * and pass the resulting ResponseStatus through a static helper that reports plain success or the
 * error text. Every command reads the core field, so setSession must run before the first call,
 * because the fetchAsync paths dereference it at once.
 */
package app.detector;

import org.json.JSONObject;

import callbacks.CommandCallback;
import api.FaceCommandApi;
import entries.OvalRequest;
import entries.SectorRequest;
import payloads.ImageData;
import payloads.LivenessData;
import payloads.TemplateData;

/**
 * Bridges each collection and record command to the core: a CoreRequest carries the command code
 * in data, the target id, and the page and page size.
 */
public final class CoreCommandBridge implements FaceCommandApi {
   /**
    * Holds the FaceSession given to setSession. It is null until then and is shared by every
    * command on this bridge.
    */
   private ApiService core;

   // The result helpers below report a core response to the callback: success without data, or the error message.
   // A null callback drops the response.
   private static void onDeleteCollectionResult(CommandCallback callback, ResponseStatus res) {
      if(callback == null) {
         return;
      }
      if(res.success) {
         callback.onSuccess(null);
      } else {
         callback.onError(res.getMessage());
      }

   }

   private static void onDeleteRecordResult(CommandCallback callback, ResponseStatus res) {
      if(callback == null) {
         return;
      }
      if(!res.success) {
         callback.onError(res.getMessage());
      } else {
         callback.onSuccess(null);
      }

   }

   private static void onDeleteRecordImageResult(CommandCallback callback, ResponseStatus res) {
      if(callback == null) {
         return;
      }
      if(!res.success) {
         callback.onError(res.getMessage());
      } else {
         callback.onSuccess(null);
      }

   }

   private static void onEditCollectionRecordsResult(CommandCallback callback, ResponseStatus res) {
      if(callback == null) {
         return;
      }
      if(res.success) {
         callback.onSuccess(null);
      } else {
         callback.onError(res.getMessage());
      }

   }

   private static void onUpdateCollectionResult(CommandCallback callback, ResponseStatus res) {
      if(callback == null) {
         return;
      }
      if(res.success) {
         callback.onSuccess(null);
      } else {
         callback.onError(res.getMessage());
      }

   }

   private static void onUpdateRecordResult(CommandCallback callback, ResponseStatus res) {
      if(callback == null) {
         return;
      }
      if(!res.success) {
         callback.onError(res.getMessage());
      } else {
         callback.onSuccess(null);
      }

   }

   /**
    * Replaces the core for later commands only; a request already passed to fetchAsync or to an
    * executor keeps the core it was given.
    */
   public final void setSession(FaceSession session) {
      this.core = session;
   }

   @Override
   public final void deleteRecordImage(String recordId, String imageId, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 8;
      // Record and image ids travel as one id joined by an underscore, so recordId "r1" and
      // imageId "i9" become "r1_i9".
      request.id = recordId + "_" + imageId;
      // The callback hears only through the helper, which returns without action when the callback
      // is null.
      this.core.fetchAsync(request, status -> {
         CoreCommandBridge.onDeleteRecordImageResult(callback, status);
      });
   }

   @Override
   public final void getRecordImages(String id, int page, int size, CommandCallback callback) {
      // The unpaged overload sends the same command code with page and size left unset.
      CoreRequest request = new CoreRequest();
      request.data = 5;
      request.id = id;
      request.size = size;
      request.page = page;
      (new CommandExecutor(2, this.core)).execute(request, callback);
   }

   @Override
   public final void deleteCollection(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.id = id;
      request.data = 14;
      // The collection id is the only target field; no payload, page or size is set.
      this.core.fetchAsync(request, status -> {
         CoreCommandBridge.onDeleteCollectionResult(callback, status);
      });
   }

   @Override
   public final void getCollectionRecords(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // Same command code and executor number 1 as the paged overload, with page and size left
      // unset.
      request.data = 11;
      request.id = id;
      (new CommandExecutor(1, this.core)).execute(request, callback);
   }

   @Override
   public final void updateRecord(OvalRequest record, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // The target id is read from the record, and the whole record also goes along as the JSON
      // payload, so a null record throws before anything is sent.
      request.id = record.getId();
      request.data = 3;
      request.payload = record.toJson();
      this.core.fetchAsync(request, status -> {
         CoreCommandBridge.onUpdateRecordResult(callback, status);
      });
   }

   @Override
   public final void editCollectionRecords(String id, TemplateData match, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.id = id;
      request.data = 16;
      // The TemplateData is sent as JSON under the collection id; a null match throws here, before
      // fetchAsync is reached.
      request.payload = match.toJson();
      this.core.fetchAsync(request, status -> {
         CoreCommandBridge.onEditCollectionRecordsResult(callback, status);
      });
   }

   @Override
   public final void getRecordImage(String recordId, String imageId, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 7;
      // Uses the same joined id form as deleteRecordImage, e.g. "r1_i9".
      request.id = recordId + "_" + imageId;
      (new CommandExecutor(7, this.core)).execute(request, callback);
   }

   @Override
   public final void getCollectionRecords(String id, int page, int size, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 11;
      request.id = id;
      request.page = page;
      request.size = size;
      (new CommandExecutor(1, this.core)).execute(request, callback);
   }

   @Override
   public final void getCollection(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // Shares executor number 5 with createCollection, but sends command code 15 with the id
      // instead of a payload.
      request.data = 15;
      request.id = id;
      (new CommandExecutor(5, this.core)).execute(request, callback);
   }

   @Override
   public final void search(LivenessData result, CommandCallback callback) {
      // A null result ends the call without sending anything and without notifying the callback,
      // unlike the null-image case in addRecordImage, which reports an error.
      if(result == null) {
         return;
      }

      CoreRequest request = new CoreRequest();
      // No id is set; the liveness data, as JSON, is the whole query.
      request.data = 17;
      request.payload = result.toJson();
      (new CommandExecutor(6, this.core)).execute(request, callback);
   }

   @Override
   public final void addRecordImage(String id, ImageData image, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 6;
      request.id = id;
      // A null image is reported to the callback and nothing is sent.
      if(image != null) {
         JSONObject imgObj = new JSONObject();

         // If the put fails, the error is logged and the request is still sent with the JSON
         // object built so far.
         try {
            imgObj.put("image", image.getImage());
         } catch (Exception e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
         }

         // The payload is the text of a one-key JSON object holding the image under "image".
         request.payload = imgObj.toString();
      } else {
         if(callback != null) callback.onError("Image cannot be null");
         return;
      }

      (new CommandExecutor(3, this.core)).execute(request, callback);
   }

   @Override
   public final void getCollections(int page, int size, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // Paged form of the collection list; the unpaged overload sends the same code without page
      // and size.
      request.data = 10;
      request.page = page;
      request.size = size;
      (new CommandExecutor(4, this.core)).execute(request, callback);
   }

   @Override
   public final void getRecordImages(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 5;
      request.id = id;
      (new CommandExecutor(2, this.core)).execute(request, callback);
   }

   @Override
   public final void createRecord(String id, JSONObject config, String[] filters, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // No request id is set here; the id and config travel only inside the payload produced by
      // the OvalRequest builder.
      request.data = 2;
      request.payload = (new OvalRequest.OvalRequestBuilder()).setId(id).setConfig(config).build().toJson();
      (new CommandExecutor(0, this.core)).execute(request, callback);
   }

   @Override
   public final void getCollections(CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // The unpaged list leaves page and size unset.
      request.data = 10;
      (new CommandExecutor(4, this.core)).execute(request, callback);
   }

   @Override
   public final void createCollection(String id, JSONObject config, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 12;
      // As in createRecord, the id and config reach the core only inside the builder's JSON
      // payload, not as the request id.
      request.payload = (new SectorRequest.SectorRequestBuilder()).setId(id).setConfig(config).build().toJson();
      (new CommandExecutor(5, this.core)).execute(request, callback);
   }

   @Override
   public final void deleteRecord(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.id = id;
      request.data = 4;
      this.core.fetchAsync(request, status -> {
         CoreCommandBridge.onDeleteRecordResult(callback, status);
      });
   }

   @Override
   public final void getRecord(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // Reads one record with command code 1 and executor number 0, the same number createRecord
      // uses.
      request.data = 1;
      request.id = id;
      (new CommandExecutor(0, this.core)).execute(request, callback);
   }

   @Override
   public final void updateCollection(SectorRequest range, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // The target id comes from the SectorRequest, which is also sent whole as the JSON payload.
      request.id = range.getId();
      request.data = 13;
      request.payload = range.toJson();
      this.core.fetchAsync(request, status -> {
         CoreCommandBridge.onUpdateCollectionResult(callback, status);
      });
   }

   @Override
   public final void getRecordCollections(String id, int page, int size, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      // Reuses executor number 4 from the collection list calls; only command code 9 and the
      // record id differ.
      request.data = 9;
      request.id = id;
      request.page = page;
      request.size = size;
      (new CommandExecutor(4, this.core)).execute(request, callback);
   }

   @Override
   public final void getRecordCollections(String id, CommandCallback callback) {
      CoreRequest request = new CoreRequest();
      request.data = 9;
      request.id = id;
      (new CommandExecutor(4, this.core)).execute(request, callback);
   }
}
