/*
 * One check outcome: a status code from ValidStatus plus a message. isError and isConfirm compare
 * that code, so a success result answers false to both. makeSuccResult leaves the message null.
 */
package kd.tmc.fca.common.helper.overdraft;

import kd.tmc.fca.common.helper.AmtValidateHelper.ValidStatus;

/**
 * 单项检查结果：状态取 ValidStatus 的值，附提示信息。
 */
public class ValidatorResultInfo {

    private String status;
    private String info;

    public ValidatorResultInfo(String status, String info) {
        this.status = status;
        this.info = info;
    }

    public static ValidatorResultInfo makeSuccResult() {
        return new ValidatorResultInfo(ValidStatus.SUCCESS.getValue(), null);
    }

    public static ValidatorResultInfo makeErrorResult(String info) {
        return new ValidatorResultInfo(ValidStatus.ERROR.getValue(), info);
    }

    public boolean isError() {
        return ValidStatus.ERROR.getValue().equals(status);
    }

    public boolean isConfirm() {
        return ValidStatus.CONFIRM.getValue().equals(status);
    }

    public String getInfo() {
        return info;
    }
}
