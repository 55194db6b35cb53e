/*
 * Negative return codes for a null key or a key of bad length.
 */
package com.zentator.app;

public final class Errno{

    public static int ERR_KEY_IS_NULL = -1000;

    public static int ERR_KEY_LEN_INVALID = -1001;

}
