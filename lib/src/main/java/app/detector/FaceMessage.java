/*
 * Lists the guidance messages that the core reports as integer codes: 0 to 9, plus the undefined
 * constant declared with 100. CoreResponseParser reads the message field and converts it through
 * fromCode.
 */
package app.detector;

public enum FaceMessage {
   eFL_Message_Empty(0),
   eFL_Message_FitFaceIntoOval(1),
   eFL_Message_LookStraight(2),
   eFL_Message_MoveCloser(3),
   eFL_Message_MoveAway(4),
   eFL_Message_HoldStill(5),
   eFL_Message_ShowOnlyOneFace(6),
   eFL_Message_FollowTheArrow(7),
   eFL_Message_lowBrightness(8),
   eFL_Message_RemoveOcclusion(9),
   eFL_Message_undefined(100);

   private int code;

   private FaceMessage(final int code) {
      this.code = code;
   }

   /**
    * Maps by explicit case rather than by ordinal, so fromCode(3) returns MoveCloser. Any other
    * input, including 100 and negative codes, returns the undefined constant.
    */
   public static FaceMessage fromCode(final int code) {
      switch (code) {
         case 0:
            return FaceMessage.eFL_Message_Empty;
         case 1:
            return FaceMessage.eFL_Message_FitFaceIntoOval;
         case 2:
            return FaceMessage.eFL_Message_LookStraight;
         case 3:
            return FaceMessage.eFL_Message_MoveCloser;
         case 4:
            return FaceMessage.eFL_Message_MoveAway;
         case 5:
            return FaceMessage.eFL_Message_HoldStill;
         case 6:
            return FaceMessage.eFL_Message_ShowOnlyOneFace;
         case 7:
            return FaceMessage.eFL_Message_FollowTheArrow;
         case 8:
            return FaceMessage.eFL_Message_lowBrightness;
         case 9:
            return FaceMessage.eFL_Message_RemoveOcclusion;
         default:
            // Unknown codes are kept on the shared undefined constant.
            FaceMessage undefined = FaceMessage.eFL_Message_undefined;
            undefined.code = code;
            return undefined;
      }
   }

   /**
    * For a known constant this is the declared code, e.g. 5 for HoldStill.
    */
   public final int getCode() {
      return this.code;
   }
}
