/*
 * Wraps the ErrorCode constructor so callers can build a code and message pair in one call.
 */
package kd.tmc.fca.common.errorcode;

import kd.bos.exception.ErrorCode;

public class ErrorCodeUtils {

    public static ErrorCode create(String code, String message) {
        return new ErrorCode(code, message);
    }
}
