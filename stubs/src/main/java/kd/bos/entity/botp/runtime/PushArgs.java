// Stand-in for the host platform: the arguments of a bill conversion (push).
package kd.bos.entity.botp.runtime;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs {

    private String sourceEntityNumber;
    private String targetEntityNumber;
    private boolean hasRight;
    private String appId;
    private long defOrgId;
    private String ruleId;
    private boolean buildConvReport;
    private List<ListSelectedRow> selectedRows;

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDefOrgId(long defOrgId) {
        this.defOrgId = defOrgId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setBuildConvReport(boolean buildConvReport) {
        this.buildConvReport = buildConvReport;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public String getRuleId() {
        return ruleId;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }
}
