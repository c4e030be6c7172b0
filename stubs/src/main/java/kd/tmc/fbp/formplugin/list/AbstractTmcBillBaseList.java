// Stand-in for the host platform (fbp): the base of bill list plug-ins, with selection and filter helpers acting on
// the list's billlistap (kd.bos.standin.FormView); sets the tool buttons once the list is bound and adds the subclass's
// filters of a common filter column when its filter is set.
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initToolButtonStatus();
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        List<QFilter> fs = addCustomFilterForFilterCol(((CommonFilterColumn) args.getSource()).getFieldName());
        if (fs != null) {
            args.getQFilters().addAll(fs);
        }
    }

    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        return null;
    }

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
