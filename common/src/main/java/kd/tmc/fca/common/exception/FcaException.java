/*
 * A business exception for this module whose message comes from an ErrorCode. The varargs
 * constructor passes its arguments on to fill the message.
 */
package kd.tmc.fca.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 资金集中业务异常：消息取自错误码，%s 由参数填充。
 */
public class FcaException extends KDBizException {

    private static final long serialVersionUID = 2983410965372841720L;

    public FcaException(ErrorCode errorCode) {
        super(errorCode);
    }

    public FcaException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
