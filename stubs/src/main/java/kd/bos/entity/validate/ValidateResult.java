// Stand-in for the host platform: the messages one validator (or step) gave; success when none is
// worse than a warning.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
        this.allErrorInfo = allErrorInfo;
    }

    public boolean isSuccess() {
        return allErrorInfo.stream().allMatch(e -> e.getLevel() == ErrorLevel.Warning);
    }
}
