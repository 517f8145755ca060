/*
 * Builds, once when the class first loads, an int array indexed by QualityWarning ordinal, so a
 * switch can branch on a warning through a fixed label rather than on the ordinal itself. The
 * array is sized from the enum's current values, so adding constants never overflows it.
 * Reordering the enum only moves which slot holds each label; the labels themselves stay the same.
 */
package app.detector;

import za.QualityWarning;

// Switch table mapping enum values to case labels.
abstract class QualityWarningMaps {
   /**
    * Maps each QualityWarning ordinal to a case label from 1 to 19; constants not listed stay 0
    * and reach the default branch.
    */
   static final int[] $SwitchMap$codes$QualityWarning = new int[QualityWarning.values().length];

   static {
      // Each entry is guarded on its own, so a missing constant skips only its own label.
      try {
         // LOW_QUALITY always gets label 1, wherever it sits in the enum.
         $SwitchMap$codes$QualityWarning[QualityWarning.LOW_QUALITY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         // Labels follow the order of these assignments, not the ordinals. For example, if
         // TRACK_BREAK were ordinal 5, index 5 would still hold 2.
         $SwitchMap$codes$QualityWarning[QualityWarning.TRACK_BREAK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.CLOSED_EYES_DETECTED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.HIGH_ASYMMETRY.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.FACE_OVER_EMOTIONAL.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.SUNGLASSES_DETECTED.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.SMALL_AGE.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.HEADDRESS_DETECTED.ordinal()] = 8;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.MEDICINE_MASK_DETECTED.ordinal()] = 9;
      } catch (NoSuchFieldError e) {}
      try {
         // A catch that swallows the error leaves that slot at 0, so the warning takes the default
         // branch instead of failing class loading.
         $SwitchMap$codes$QualityWarning[QualityWarning.OCCLUSION_DETECTED.ordinal()] = 10;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.FOREHEAD_GLASSES_DETECTED.ordinal()] = 11;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.MOUTH_OPENED.ordinal()] = 12;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.ART_MASK_DETECTED.ordinal()] = 13;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.NOT_MATCHED.ordinal()] = 14;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.IMAGES_COUNT_LIMIT_EXCEEDED.ordinal()] = 15;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.ELECTRONIC_DEVICE_DETECTED.ordinal()] = 16;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.WRONG_GEO.ordinal()] = 17;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$QualityWarning[QualityWarning.WRONG_OF.ordinal()] = 18;
      } catch (NoSuchFieldError e) {}
      try {
         // WRONG_VIEW takes the highest label, 19. Any constant added to the enum reads 0 until it
         // gets its own entry in this block.
         $SwitchMap$codes$QualityWarning[QualityWarning.WRONG_VIEW.ordinal()] = 19;
      } catch (NoSuchFieldError e) {}
   }
}
