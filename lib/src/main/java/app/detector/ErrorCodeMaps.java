/*
 * Builds two int lookup tables that turn an error value into a small case number for switch
 * statements. A slot left at 0 matches no case.
 */
package app.detector;

import codes.ErrorCodeMap;

// Switch tables mapping enum values to case labels.
abstract class ErrorCodeMaps {
   /**
    * Indexed by ErrorCodeMap ordinal, so FR_FACE_NOT_DETECTED gives 1 and
    * FACER_COMMAND_PARAMS_READ_ERROR gives 5. A constant missing at run time only leaves its slot
    * at 0 instead of failing class setup.
    */
   static final int[] $SwitchMap$codes$ErrorCodeMap = new int[ErrorCodeMap.values().length];
   static final int[] unboxedEnumSwitchMap;

   static {
      try {
         $SwitchMap$codes$ErrorCodeMap[ErrorCodeMap.FR_FACE_NOT_DETECTED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$ErrorCodeMap[ErrorCodeMap.FACER_NO_LICENSE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$ErrorCodeMap[ErrorCodeMap.FACER_IS_NOT_INITIALIZED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$ErrorCodeMap[ErrorCodeMap.FACER_COMMAND_IS_NOT_SUPPORTED.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$codes$ErrorCodeMap[ErrorCodeMap.FACER_COMMAND_PARAMS_READ_ERROR.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      // The second table is filled at fixed positions rather than by ordinal, and its length is
      // taken from UnboxedEnumValues.of(9).
      unboxedEnumSwitchMap = new int[UnboxedEnumValues.of(9).length];
      try {
         unboxedEnumSwitchMap[0] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         unboxedEnumSwitchMap[2] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         unboxedEnumSwitchMap[3] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         unboxedEnumSwitchMap[4] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         unboxedEnumSwitchMap[6] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         unboxedEnumSwitchMap[5] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         unboxedEnumSwitchMap[1] = 7;
      } catch (NoSuchFieldError e) {}
   }
}
