// Stand-in for the host platform (fbp): the base of bill list plug-ins, with selection and filter helpers acting on
// the list's billlistap (kd.bos.standin.FormView).
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {

    protected Long getSelectedId() {
        List<Long> ids = getSelectedIdList();
        return ids.isEmpty() ? null : ids.get(0);
    }

    protected List<Long> getSelectedIdList() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow r : getSelectedRows()) {
            if (!ids.contains(Store.lng(r.getPrimaryKeyValue()))) {
                ids.add(Store.lng(r.getPrimaryKeyValue()));
            }
        }
        return ids;
    }

    protected List<Long> getSelectedEntryIdList() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow r : getSelectedRows()) {
            if (r.getEntryPrimaryKeyValue() != null) {
                ids.add(Store.lng(r.getEntryPrimaryKeyValue()));
            }
        }
        return ids;
    }

    protected ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    protected String getDataEntityName() {
        return ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
    }

    protected List<Object> getPageFilterColumnCache(String key) {
        return ((FormView) getView()).filterValues(key);
    }

    protected void initToolButtonStatus() {
    }
}
