// Stand-in for the host platform: the bill list control of a list form. Declaration-only until lists are stood in.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.SetFilterListener;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    public ListSelectedRowCollection getSelectedRows() {
        return null;
    }

    public String getEntityId() {
        return null;
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return null;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return null;
    }

    public Object getFocusRowPkId() {
        return null;
    }

    public IListModel getListModel() {
        return null;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
    }

    public void addListRowClickListener(ListRowClickListener listener) {
    }

    public void addSetFilterListener(SetFilterListener listener) {
    }

    public void setFilter(QFilter filter) {
    }

    public void selectRows(int row) {
    }

    public void clearSelection() {
    }

    public void clearData() {
    }

    public void refresh() {
    }
}
