/*
 * Parses JSON strings from the core into app objects: parseFaceStatus builds a FaceSessionData
 * from one status message, and parseOvals builds a Batch of oval axis and centre pairs. Both
 * return null for null, empty or unparsable text, and log the parse error through the shared
 * logger. Missing fields fall back to the org.json opt defaults: 0 for ints, NaN for doubles and
 * an empty string for strings.
 */
package app.detector;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CoreResponseParser {
   public static FaceSessionData parseFaceStatus(String json) {
      if(json != null && !json.isEmpty()) {
         JSONObject root;
         try {
            root = new JSONObject(json);
         } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            return null;
         }

         FaceSessionData data = new FaceSessionData();
         // Message codes go through FaceMessage.fromCode, so a code outside 0 to 9 lands on the
         // undefined constant.
         data.primaryResult = FaceMessage.fromCode(root.optInt("message"));
         root.optInt("processCommandRes");
         // A missing stage reads as 0 and so maps to Normal. Only 1 maps to Near, and any other
         // value leaves the secondary result null.
         switch(root.optInt("processingStage", 0)) {
         case 0:
            data.secondaryResult = ProcessingStage.eFL_ProcessingStage_Normal;
            break;
         case 1:
            data.secondaryResult = ProcessingStage.eFL_ProcessingStage_Near;
            break;
         default:
            data.secondaryResult = null;
         }

         data.resultCode = StatusMapper.toStatus(root.optInt("status"));
         // An absent readiness gives NaN here rather than 0.
         data.score = (float)root.optDouble("readiness");
         data.width = root.optInt("currSector");
         data.height = root.optInt("targetSector");
         data.imageData = root.optString("publicKey");
         JSONObject position = root.optJSONObject("facePosition");
         if(position != null) {
            float x = (float)position.optDouble("x");
            float y = (float)position.optDouble("y");
            float width = (float)position.optDouble("width");
            float height = (float)position.optDouble("height");
            // RectF takes left, top, right, bottom, so x 10, y 20, width 100 and height 150 yield
            // a rectangle from (10, 20) to (110, 170).
            data.bounds = new RectF(x, y, width + x, height + y);
         }

         JSONArray images = root.optJSONArray("images");
         // An absent or empty images array leaves errors untouched; otherwise each entry is copied
         // as a string in order.
         if(images != null && images.length() > 0) {
            data.errors = new String[images.length()];

            for(int i = 0; i < images.length(); ++i) {
               data.errors[i] = images.optString(i);
            }
         }

         JSONObject debugOutput = root.optJSONObject("debugOutput");
         if(debugOutput != null) {
            PartsHolder holder = new PartsHolder();
            debugOutput.optBoolean("cft");
            JSONObject frameResult = debugOutput.optJSONObject("frameResult");
            if(frameResult != null) {
               JSONArray faces = frameResult.optJSONArray("faces");
               if(faces != null) {
                  // The array length matches the faces array, but a slot is filled only when its
                  // element is an object with an orientation object, so the other slots stay null.
                  holder.parts = new ResultHolder[faces.length()];

                  for(int i = 0; i < faces.length(); ++i) {
                     JSONObject faceJson = faces.optJSONObject(i);
                     if(faceJson != null) {
                        ResultHolder result = new ResultHolder();
                        JSONObject orientationJson = faceJson.optJSONObject("orientation");
                        if(orientationJson != null) {
                           Orientation orientation = new Orientation();
                           orientationJson.optDouble("pitch");
                           orientationJson.optDouble("roll");
                           orientationJson.optDouble("yaw");
                           result.face = orientation;
                           holder.parts[i] = result;
                        }
                     }
                  }
               }
            }

            // Set whenever debugOutput is present, even with no frameResult or faces, in which
            // case parts stays unset.
            data.documentInfo = holder;
         }

         return data;
      } else {
         return null;
      }
   }

   public static Batch parseOvals(String data) {
      if(data != null && !data.isEmpty()) {
         JSONObject root;
         try {
            root = new JSONObject(data);
         } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            return null;
         }

         Batch coords = new Batch();
         JSONArray ovals = root.optJSONArray("ovals");
         if(ovals == null) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.warn("empty ovals coordinates array object");
            // An absent ovals array leaves items null, which the final check reports as a warning.
            coords.items = null;
         } else {
            // Only ovals that are objects with a center object are kept; axisX and axisY default
            // to 0 when missing.
            ArrayList<PointPair> container = new ArrayList<>();

            for (int i = 0; i < ovals.length(); ++i) {
               JSONObject oval = ovals.optJSONObject(i);
               if (oval != null) {
                  int axisX = oval.optInt("axisX");
                  int axisY = oval.optInt("axisY");
                  Point axes = new Point(axisX, axisY);
                  JSONObject centerJson = oval.optJSONObject("center");
                  if (centerJson != null) {
                     int x = centerJson.optInt("x");
                     int y = centerJson.optInt("y");
                     Point center = new Point(x, y);
                     PointPair pair = new PointPair();
                     // first holds the two axis lengths and second the centre point.
                     pair.first = axes;
                     pair.second = center;
                     container.add(pair);
                  }
               }
            }

            // A count other than two is only logged; the list is kept as parsed.
            if (container.size() != 2) {
               com.ralnevio.facesdk.FaceSdk.getInstance().logger.warn("Ovals areas size is incorrect");
            }

            coords.items = container;
         }

         coords.count = root.optInt("numSectors");
         root.optInt("numSteps");
         // Both branches return coords, so callers must check items themselves: it is null without
         // an ovals array and may hold other than two pairs.
         if(coords.items != null && coords.items.size() == 2) {
            return coords;
         } else {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.warn("Oval area didn't receive from Core");
            return coords;
         }
      } else {
         return null;
      }
   }
}
