// Stand-in for the host platform: the bill list control of a list form. Declaration-only until lists are stood in.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    public ListSelectedRowCollection getSelectedRows() {
        return null;
    }

    public String getEntityId() {
        return null;
    }
}
