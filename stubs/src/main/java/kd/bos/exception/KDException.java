// Stand-in for the host platform: unchecked exception whose message is the error code's pattern formatted with the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args));
    }
}
