/*
 * Builds a ProcessingResult from one backend answer to an image request. The answer yields three
 * things: per-image detections with their faces, pairwise match results that point back at those
 * faces, and an overall error taken from the HttpResult. The message is parsed twice, once for
 * detections and once for results, so a match can reuse the Face objects built in the first pass.
 * JSON problems drop data silently rather than fail the call. Backend status codes pass through
 * BackendErrorMapper and then mapErrorCode before they reach callers as ProcessingErrorCode
 * values.
 */
package app.detector;

import enums.ProcessingErrorCode;

import exception.MessageDetail;
import exception.ProcessingException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import fb.FaceBuilder;
import fb.FaceReferenceBuilder;
import fb.ImageResultBuilder;
import fb.MatchResultBuilder;
import fb.ProcessingResultBuilder;

import request.ImageInput;

import payloads.ImageData;

import fb.Face;
import fb.FaceReference;
import fb.ImageResult;
import fb.MatchResult;
import fb.ProcessingResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ResponseParser {
    /**
     * Detections and matches are parsed even when httpResult carries an error, so a failed result
     * can still hold partial data.
     */
    static ProcessingResult parseResults(ImageInput request, HttpResult httpResult) {
        ArrayList<ImageResult> imagesResult = new ArrayList<>();
        String resultString = httpResult.message;
        if (resultString != null && !resultString.isEmpty()) {
            try {
                // If the message is not a JSON object, both passes find nothing, and the result
                // has no images and no matches.
                JSONArray detections = new JSONObject(resultString).optJSONArray("detections");
                if (detections != null) {
                    for (int i = 0; i < detections.length(); i++) {
                        JSONObject detection = detections.optJSONObject(i);
                        if (detection != null) {
                            // A missing imageIndex reads as 0. The index must lie within the
                            // request's images, because get throws otherwise and only
                            // JSONException is caught here.
                            int imageIndex = detection.optInt("imageIndex");
                            int status = detection.optInt("status");
                            ImageData image = request.getImages().get(imageIndex);
                            ImageResultBuilder imageResultBuilder = new ImageResultBuilder(imageIndex, image);
                            ImageResult imageResult;
                            // A nonzero status marks the whole image as failed and its faces are
                            // not read. The raw status stays visible in the message text.
                            if ((status != 0)) {
                                imageResultBuilder.setError(mapErrorCode(BackendErrorMapper.toCoreCode(status)), "Mapped error from backend: " + status);
                                imageResult = imageResultBuilder.build();
                            } else {
                                JSONArray faces = detection.optJSONArray("faces");
                                if (faces != null) {
                                    for (int j = 0; j < faces.length(); j++) {
                                        JSONObject faceObj = faces.optJSONObject(j);
                                        if (faceObj != null) {
                                            // Entries that are not objects are skipped. Faces are
                                            // added in array order.
                                            imageResultBuilder.addFace(parseFace(faceObj));
                                        }
                                    }
                                }
                                imageResult = imageResultBuilder.build();
                            }
                            imagesResult.add(imageResult);
                        }
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        // This second pass runs after the first, so imagesResult is complete by the time matches
        // look up their faces.
        ArrayList<MatchResult> matchResults = new ArrayList<>();
        String matchResultsString = httpResult.message;
        if (matchResultsString != null && !matchResultsString.isEmpty()) {
            try {
                JSONArray results = new JSONObject(matchResultsString).optJSONArray("results");
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.optJSONObject(i);
                        if (result != null) {
                            // Similarity and score are each optional and stay null when their key
                            // is absent, unlike the four indices below.
                            Float similarity = result.has("similarity") ?
                                    Float.valueOf((float) result.optDouble("similarity")) :
                                    null;
                            Float score = result.has("score") ?
                                    Float.valueOf((float) result.optDouble("score")) :
                                    null;

                            MatchResult matchResult = null;
                            try {
                                // getInt, unlike optInt, throws when a key is missing or not
                                // numeric. The inner catch then drops just this match and keeps
                                // the rest.
                                int firstIndex = result.getInt("firstIndex");
                                int secondIndex = result.getInt("secondIndex");
                                int firstFaceIndex = result.getInt("firstFaceIndex");
                                int secondFaceIndex = result.getInt("secondFaceIndex");
                                // Only the upper bound is checked. A match naming an image past
                                // the request's list is skipped without an error.
                                if (firstIndex < request.getImages().size() &&
                                        secondIndex < request.getImages().size()) {
                                    Face firstFace = null;
                                    // The face stays null when no image result with that index
                                    // holds a face with that index. The reference is still built
                                    // with a null face. The search goes on past an image with the
                                    // right index that lacks the face, because the outer break
                                    // fires only once a face is found.
                                    for (ImageResult imageResultTmp : imagesResult) {
                                        if (imageResultTmp.getIndex() == firstIndex) {
                                            for (Face faceTmp : imageResultTmp.getFaces()) {
                                                if (faceTmp.getIndex() == firstFaceIndex) {
                                                    firstFace = faceTmp;
                                                    break;
                                                }
                                            }
                                            if (firstFace != null) {
                                                break;
                                            }
                                        }
                                    }

                                    Face secondFace = null;
                                    for (ImageResult imageResultTmp : imagesResult) {
                                        if (imageResultTmp.getIndex() == secondIndex) {
                                            for (Face faceTmp : imageResultTmp.getFaces()) {
                                                if (faceTmp.getIndex() == secondFaceIndex) {
                                                    secondFace = faceTmp;
                                                    break;
                                                }
                                            }
                                            if (secondFace != null) {
                                                break;
                                            }
                                        }
                                    }

                                    FaceReference firstFaceRef = new FaceReferenceBuilder().set(firstIndex, request.getImages().get(firstIndex), firstFaceIndex, firstFace).build();
                                    FaceReference secondFaceRef = new FaceReferenceBuilder().set(secondIndex, request.getImages().get(secondIndex), secondFaceIndex, secondFace).build();

                                    ProcessingException error = null;
                                    // errorCode is mapped to a core code to pick the type, while
                                    // MessageDetail keeps the raw backend code.
                                    if (result.has("errorCode")) {
                                        ProcessingErrorCode errorType = mapErrorCode(BackendErrorMapper.toCoreCode(result.optInt("errorCode")));
                                        String errorMsg = result.optString("errorMsg");
                                        MessageDetail errorInfo = new MessageDetail(result.optInt("errorCode"), errorMsg);
                                        error = new ProcessingException(errorType, errorInfo);
                                    }

                                    // Without an errorCode key the match error is null, and
                                    // similarity or score may also be null.
                                    matchResult = new MatchResultBuilder().set(firstFaceRef, secondFaceRef, error, similarity, score).build();
                                }
                            } catch (JSONException e) {
                                // ignore
                            }

                            if (matchResult != null) {
                                matchResults.add(matchResult);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        ProcessingException error = null;
        // With no error on the HttpResult, the result carries no error at all.
        if (httpResult.error == null) {
            return new ProcessingResultBuilder().set(imagesResult, matchResults, request.getRequestId(), null).build();
        }

        ErrorCodeException errorCodeException = httpResult.error;
        // Index 1 expects a CoreException as the reason: its core code picks the type through
        // mapErrorCode, and BackendErrorMapper turns it into the public code. Indices 0 and 2 to 8
        // become API_CALL_FAILED using ErrorCodes' mapping of the raw code, which throws for codes
        // outside 1 to 9. Any other index leaves the error null.
        switch (Order.toIndex(errorCodeException.getCode())) {
            case 1:
                CoreException reasonCause = (CoreException) httpResult.error.getReasonCause();
                ProcessingErrorCode errorType = mapErrorCode(reasonCause.getCode());
                MessageDetail errorInfo = new MessageDetail(BackendErrorMapper.toApiCode(reasonCause.getCode()), httpResult.error.getMessage());
                error = new ProcessingException(errorType, errorInfo);
                break;

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                int apiErrorCode = ErrorCodes.toApiErrorCode(errorCodeException.getCode());
                MessageDetail apiErrorInfo = new MessageDetail(apiErrorCode, httpResult.error.getMessage());
                error = new ProcessingException(ProcessingErrorCode.API_CALL_FAILED, apiErrorInfo);
                break;

            default:
                break;
        }

        return new ProcessingResultBuilder().set(imagesResult, matchResults, request.getRequestId(), error).build();
    }

    /**
     * One face of a detection: the same JSON in the compare and the detect answers.
     */
    static Face parseFace(JSONObject faceObj) {
        // A missing faceIndex reads as 0, while a missing rotationAngle stays null.
        int faceIndex = faceObj.optInt("faceIndex");
        Double rotationAngle = faceObj.has("rotationAngle") ? Double.valueOf(faceObj.optDouble("rotationAngle")) : null;
        JSONArray landmarksArray = faceObj.optJSONArray("landmarks");
        ArrayList<Point> landmarks = new ArrayList<>();
        if (landmarksArray != null) {
            for (int k = 0; k < landmarksArray.length(); k++) {
                JSONArray landmarkArray = landmarksArray.optJSONArray(k);
                // Only two-element [x, y] pairs become points. Anything else is skipped, so there
                // can be fewer landmarks than array entries.
                if ((landmarkArray != null) && (landmarkArray.length() == 2)) {
                    landmarks.add(new Point(landmarkArray.optInt(0), landmarkArray.optInt(1)));
                }
            }
        }
        JSONArray roiArray = faceObj.optJSONArray("roi");
        Rect roi = null;
        // Boxes arrive as x, y, width, height: [10, 20, 30, 40] gives Rect(10, 20, 40, 60). Any
        // other array length leaves the box null.
        if ((roiArray != null) && (roiArray.length() == 4)) {
            int x = roiArray.optInt(0);
            int y = roiArray.optInt(1);
            roi = new Rect(x, y, x + roiArray.optInt(2), y + roiArray.optInt(3));
        }
        JSONArray originalRectArray = faceObj.optJSONArray("originalRect");
        Rect originalRect = null;
        // Uses the same x, y, width, height layout and the same length rule as roi.
        if ((originalRectArray != null) && (originalRectArray.length() == 4)) {
            int origX = originalRectArray.optInt(0);
            int origY = originalRectArray.optInt(1);
            originalRect = new Rect(origX, origY, origX + originalRectArray.optInt(2), origY + originalRectArray.optInt(3));
        }

        FaceBuilder faceBuilder = new FaceBuilder().set(faceIndex, rotationAngle, landmarks, roi, originalRect);
        String cropB64 = faceObj.optString("crop");
        if (!cropB64.isEmpty()) {
            // A missing crop reads as
            // an empty string and skips decoding.
            byte[] crop = Base64.decode(cropB64, Base64.NO_WRAP);
            // decodeByteArray returns null for bytes it cannot read, and that null is passed on to
            // setCrop.
            Bitmap cropBitmap = BitmapFactory.decodeByteArray(crop, 0, crop.length);
            faceBuilder.setCrop(cropBitmap);
        }
        return faceBuilder.build();
    }

    /**
     * Maps a core code to a processing error type. Code 1 gives IMAGE_EMPTY, 2 gives
     * FACE_NOT_DETECTED, 3 gives LANDMARKS_NOT_DETECTED, 4 gives FACE_ALIGNER_FAILED, 6 gives
     * NO_LICENSE and 10 gives IMAGES_COUNT_LIMIT_EXCEEDED. Any other nonzero code gives
     * PROCESSING_FAILED, and 0 raises a NullPointerException.
     */
    private static ProcessingErrorCode mapErrorCode(int errorCode) {
        if (errorCode == 0) throw null;

        // The checks below test the code minus one, so index 5 means code 6 and index 9 means code
        // 10.
        int index = errorCode - 1;
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        if (index == 5) {
                            return ProcessingErrorCode.NO_LICENSE;
                        } else if (index != 9) {
                            return ProcessingErrorCode.PROCESSING_FAILED;
                        } else {
                            return ProcessingErrorCode.IMAGES_COUNT_LIMIT_EXCEEDED;
                        }
                    } else {
                        return ProcessingErrorCode.FACE_ALIGNER_FAILED;
                    }
                } else {
                    return ProcessingErrorCode.LANDMARKS_NOT_DETECTED;
                }
            } else {
                return ProcessingErrorCode.FACE_NOT_DETECTED;
            }
        } else {
            return ProcessingErrorCode.IMAGE_EMPTY;
        }
    }
}
