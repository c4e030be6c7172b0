// Stand-in for the host platform: the result of an operation, filled by the operation pipeline:
// success flag and message, ids that went through, bill numbers by id, validation results.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResults;

public class OperationResult {

    private boolean success;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new HashMap<>();
    private final ValidateResults validateResult = new ValidateResults();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public ValidateResults getValidateResult() {
        return validateResult;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return validateResult.getAllErrorInfo();
    }
}
