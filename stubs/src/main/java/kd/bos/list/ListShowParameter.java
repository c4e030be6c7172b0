// Stand-in for the host platform: the parameters for opening a list form.
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    /**
     * These three flags are only stored and never read in this stub, whereas the platform applies
     * them to the list it opens.
     */
    private boolean isolationOrg = true;
    private boolean showFilter = true;
    private boolean showQuickFilter = true;
    private final FilterParameter listFilterParameter = new FilterParameter();
    private final ListUserOption listUserOption = new ListUserOption();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public FilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }
}
