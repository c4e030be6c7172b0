/*
 * Collects the outcomes of several checks into separate error and confirm lists. The add methods
 * return this, so calls can be chained.
 */
package kd.tmc.fca.common.helper.overdraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查结果：错误与需确认的结果，两者皆空即成功。
 */
public class ValidatorResult {

    /**
     * Both lists start empty and are returned directly, so callers can read and change them in
     * place.
     */
    private List<ValidatorResultInfo> errorResults = new ArrayList<>();
    private List<ValidatorResultInfo> confirmResults = new ArrayList<>();

    public ValidatorResult addErrorResult(ValidatorResultInfo info) {
        errorResults.add(info);
        return this;
    }

    public ValidatorResult addConfirmResult(ValidatorResultInfo info) {
        confirmResults.add(info);
        return this;
    }

    public List<ValidatorResultInfo> getErrorResults() {
        return errorResults;
    }

    public List<ValidatorResultInfo> getConfirmResults() {
        return confirmResults;
    }
}
