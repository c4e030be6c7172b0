// Stand-in for the host platform: the bill list control of a list or form: its entity and columns (setup, from
// the form's metadata "billlists"), filter, data provider, rows, selection and focus. refresh() runs the set-filter
// listeners and the list's plug-ins (kd.bos.standin.FormView.setFilter), loads the rows and shows them.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.SetFilterListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;

public class BillList extends Control {

    private String entityId;
    private List<String> fields = new ArrayList<>();
    private QFilter filter;
    private ListDataProvider provider = new ListDataProvider();
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int focus = -1;
    private final ListModel listModel = new ListModel();

    public void setup(String entityId, List<String> fields) {
        this.entityId = entityId;
        this.fields = fields;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setProvider(ListDataProvider provider) {
        this.provider = provider;
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        selected.forEach(i -> c.add(row(i)));
        return c;
    }

    public String getEntityId() {
        return entityId;
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            c.add(row(i));
        }
        return c;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focus >= 0 && focus < rows.size() ? row(focus) : null;
    }

    public Object getFocusRowPkId() {
        ListSelectedRow r = getCurrentSelectedRowInfo();
        return r == null ? null : r.getPrimaryKeyValue();
    }

    public IListModel getListModel() {
        return listModel;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        on(HyperLinkClickListener.class, listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        on(ListRowClickListener.class, listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        on(SetFilterListener.class, listener);
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void selectRows(int row) {
        if (row >= 0 && row < rows.size()) {
            selected.add(row);
            focus = row;
        }
    }

    public void clearSelection() {
        selected.clear();
        focus = -1;
    }

    public void clearData() {
        rows = new ArrayList<>();
        clearSelection();
    }

    public void refresh() {
        SetFilterEvent e = new SetFilterEvent(this);
        listeners(SetFilterListener.class).forEach(l -> l.setFilter(e));
        ((FormView) view).setFilter(this, e);
        List<QFilter> fs = new ArrayList<>(e.getQFilters());
        fs.addAll(e.getCustomQFilters());
        if (filter != null) {
            fs.add(filter);
        }
        listModel.getFilterParameter().setQFilters(fs);
        provider.setQuery(entityId, fields, fs.toArray(new QFilter[0]), e.getOrderBy());
        // Only the first 1000 rows are loaded here, in one call, whereas the platform's bill list
        // loads its data a page at a time.
        rows = entityId == null ? new ArrayList<>() : provider.getData(0, 1000);
        selected.removeIf(i -> i >= rows.size());
        say(entityId + " filters " + fs + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            say("  " + i + ": " + Forms.row(rows.get(i)));
        }
    }

    // a row index, or else the row of that primary key
    public int index(String token) {
        long n = Long.parseLong(token);
        for (int i = 0; n >= rows.size() && i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).getPkValue()).equals(token)) {
                return i;
            }
        }
        return (int) Math.min(n, Integer.MAX_VALUE);
    }

    private ListSelectedRow row(int i) {
        DynamicObject o = rows.get(i);
        ListSelectedRow r = new ListSelectedRow(o.getPkValue());
        r.setRowKey(i);
        r.setName(o.getString(o.getDataEntityType().getProperty("name") != null ? "name" : "billno"));
        for (String f : fields) {
            if (f.endsWith(".id")) {
                r.setEntryEntityKey(f.substring(0, f.length() - 3));
                r.setEntryPrimaryKeyValue(o.get(f));
            }
        }
        return r;
    }
}
