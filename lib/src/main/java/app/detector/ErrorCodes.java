/*
 * Maps the internal error codes 1 to 9 onto the public codes 2001 to 2010, skipping 2002.
 */
package app.detector;

public abstract class ErrorCodes {
    public static int toApiErrorCode(int errorCode) {
        // Only error codes 1..9 have an API counterpart
        if (errorCode < 1 || errorCode > 9) {
            // Any code outside that range raises a NullPointerException instead of returning a
            // value.
            throw null;
        }
        // Each later code adds one: 2 gives 2003, 4 gives 2005, and 9 falls through to 2010.
        return errorCode == 1 ? 2001 :
                errorCode == 2 ? 2003 :
                        errorCode == 3 ? 2004 :
                                errorCode == 4 ? 2005 :
                                        errorCode == 5 ? 2006 :
                                                errorCode == 6 ? 2007 :
                                                        errorCode == 7 ? 2008 :
                                                                errorCode == 8 ? 2009 :
                                                                        2010;
    }
}
