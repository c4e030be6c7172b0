// Stand-in for the host platform: an operation's validation results (OperationResult.getValidateResult()),
// one ValidateResult per validator or step.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResults {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return validateErrors.stream().flatMap(r -> r.getAllErrorInfo().stream()).collect(Collectors.toList());
    }

    public boolean isSuccess() {
        return validateErrors.stream().allMatch(ValidateResult::isSuccess);
    }
}
