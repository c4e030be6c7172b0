// Stand-in for the host platform (fbp): base of the applications' error-code factories, with the shared codes the callers use.
package kd.tmc.fbp.common.errorcode;

import kd.bos.exception.ErrorCode;

public class TmcErrorCode {

    public ErrorCode BILL_MUTEX_LOCK_WITH_NUMBER(String billNo) {
        return new ErrorCode("BILL_MUTEX_LOCK_WITH_NUMBER", String.format("单据%s正在被其他操作锁定，请稍后再试。", billNo));
    }
}
