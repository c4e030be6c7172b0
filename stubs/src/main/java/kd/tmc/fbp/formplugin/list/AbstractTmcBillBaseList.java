// Stand-in for the host platform (fbp): the base of bill list plug-ins, with selection and filter helpers.
// Declaration-only for now.
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {

    protected Long getSelectedId() {
        return null;
    }

    protected List<Long> getSelectedIdList() {
        return new ArrayList<>();
    }

    protected List<Long> getSelectedEntryIdList() {
        return new ArrayList<>();
    }

    protected ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection();
    }

    protected String getDataEntityName() {
        return null;
    }

    protected List<Object> getPageFilterColumnCache(String key) {
        return null;
    }

    protected void initToolButtonStatus() {
    }
}
